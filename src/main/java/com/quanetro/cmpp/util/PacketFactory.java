/*
 * Turns a CMPP command ID and a version byte into a fresh, empty packet object of the matching
 * message class. Response IDs are the request ID with the top bit set, so 0x00000004 (submit)
 * pairs with 0x80000004 (submit response). Only connect response, submit, submit response,
 * deliver, deliver response and cancel response have separate 3.0 classes; every other ID yields
 * one class whatever the version byte.
 */
package com.quanetro.cmpp.util;

import com.quanetro.cmpp.BadCommandIDException;
import com.quanetro.cmpp.message.CMPPActiveTest;
import com.quanetro.cmpp.message.CMPPActiveTestResp;
import com.quanetro.cmpp.message.CMPPCancel;
import com.quanetro.cmpp.message.CMPPCancelResp;
import com.quanetro.cmpp.message.CMPPCancelResp30;
import com.quanetro.cmpp.message.CMPPConnect;
import com.quanetro.cmpp.message.CMPPConnectResp;
import com.quanetro.cmpp.message.CMPPConnectResp30;
import com.quanetro.cmpp.message.CMPPDeliver;
import com.quanetro.cmpp.message.CMPPDeliver30;
import com.quanetro.cmpp.message.CMPPDeliverResp;
import com.quanetro.cmpp.message.CMPPDeliverResp30;
import com.quanetro.cmpp.message.CMPPPacket;
import com.quanetro.cmpp.message.CMPPQuery;
import com.quanetro.cmpp.message.CMPPQueryResp;
import com.quanetro.cmpp.message.CMPPSubmit;
import com.quanetro.cmpp.message.CMPPSubmit30;
import com.quanetro.cmpp.message.CMPPSubmitResp;
import com.quanetro.cmpp.message.CMPPSubmitResp30;
import com.quanetro.cmpp.message.CMPPTerminate;
import com.quanetro.cmpp.message.CMPPTerminateResp;

/**
 * PacketFactory returns a new instance of <code>CMPPPacket</code> according
 * to commandID and version.
 * <br>
 * A version byte of 32 selects the 2.0 message classes, any other value
 * the 3.0 ones.
 */
public class PacketFactory{
	/**
	 * Private so the class is used only through the static newInstance.
	 */
	private PacketFactory(){
	}

	/**
	 * Builds a new object on each call, so two calls never return the same packet. ver is compared
	 * against decimal 32, which is 0x20, the ID CMPPVersion20 registers; the 3.0 ID 0x30 (48)
	 * fails that test and selects the 3.0 classes.
	 */
	public static CMPPPacket newInstance(int id, byte ver)
	throws BadCommandIDException{
		CMPPPacket response = null;
		switch(id){
			case 0x00000001:
				response = new CMPPConnect();			
				break;
			// As a Java literal 0x80000001 is a negative int, and the switch matches any id with
			// the same 32 bits.
			case 0x80000001:
				if(ver == 32)
					response = new CMPPConnectResp();
				else
					response = new CMPPConnectResp30();
				break;
			case 0x00000002:
				response = new CMPPTerminate();
				break;
			case 0x80000002:
				response = new CMPPTerminateResp();
				break;
			case 0x00000004:
				if(ver == 32)
					response = new CMPPSubmit();
				else
					response = new CMPPSubmit30();
				break;
			case 0x80000004:
				if(ver == 32)
					response = new CMPPSubmitResp();
				else
					response = new CMPPSubmitResp30();
				break;
			case 0x00000005:
				if(ver == 32)
					response = new CMPPDeliver();
				else
					response = new CMPPDeliver30();
				break;
			case 0x80000005:
				if(ver == 32)
					response = new CMPPDeliverResp();
				else
					response = new CMPPDeliverResp30();
				break;
			case 0x00000006:
				response = new CMPPQuery();
				break;
			case 0x80000006:
				response = new CMPPQueryResp();
				break;
			case 0x00000007:
				response = new CMPPCancel();
				break;
			case 0x80000007:
				if(ver == 32)
					response = new CMPPCancelResp();
				else
					response = new CMPPCancelResp30();
				break;
			case 0x00000008:
				response = new CMPPActiveTest();
				break;
			case 0x80000008:
				response = new CMPPActiveTestResp();
				break;
			default:
				// Any ID outside the fourteen listed cases ends here, so newInstance never returns
				// null.
				throw new BadCommandIDException();
		}
		return response;
	}
}
