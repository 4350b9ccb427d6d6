package com.quanetro.cmpp.event;

import com.quanetro.cmpp.Connection;
import com.quanetro.cmpp.message.CMPPActiveTestResp;
import com.quanetro.cmpp.message.CMPPConnectResp;
import com.quanetro.cmpp.message.CMPPDeliver;
import com.quanetro.cmpp.message.CMPPDeliver30;
import com.quanetro.cmpp.message.CMPPPacket;
import com.quanetro.cmpp.message.CMPPTerminate;
import com.quanetro.cmpp.message.CMPPTerminateResp;

/**
 * The observer of an asynchronous Connection. Its receiver thread hands every packet to update,
 * which calls the callback for the packet's kind. Each callback does nothing until overridden.
 */
public class CMPPEventAdapter {

	/**
	 * Dispatches a received packet to its callback; a packet with none is left alone.
	 */
	public void update(Connection source, CMPPPacket packet) {
		if (packet instanceof CMPPDeliver) {
			deliverSM(source, (CMPPDeliver) packet);
		} else if (packet instanceof CMPPDeliver30) {
			deliverSM(source, (CMPPDeliver30) packet);
		} else if (packet instanceof CMPPConnectResp) {
			bindResponse(source, (CMPPConnectResp) packet);
		} else if (packet instanceof CMPPTerminate) {
			unbind(source, (CMPPTerminate) packet);
		} else if (packet instanceof CMPPTerminateResp) {
			unbindResponse(source, (CMPPTerminateResp) packet);
		} else if (packet instanceof CMPPActiveTestResp) {
			queryLinkResponse(source, (CMPPActiveTestResp) packet);
		}
	}

	public void deliverSM(Connection source, CMPPDeliver dm) {
	}

	public void deliverSM(Connection source, CMPPDeliver30 dm) {
	}

	public void bindResponse(Connection source, CMPPConnectResp br) {
	}

	public void unbind(Connection source, CMPPTerminate ubd) {
	}

	public void unbindResponse(Connection source, CMPPTerminateResp ubr) {
	}

	public void queryLinkResponse(Connection source, CMPPActiveTestResp ur) {
	}

	public void receiverExit(Connection source, ReceiverExitEvent ev) {
	}

	public void receiverExitException(Connection source, ReceiverExitEvent ev) {
	}
}
