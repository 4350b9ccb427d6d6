/*
 * Runs a receiver that keeps one connection bound to the SMSG and logs each message the connection
 * delivers. execute loops forever: each pass sleeps a second, calls disConnect() then reConnect()
 * until isConnected() holds, and every thirtieth pass sends a link test request. reConnect opens a
 * new Connection, binds it and registers a new AsyncExampleObserver, whose callbacks decode
 * deliveries, answer unbind requests and notify on the outer instance when the receiver exits. The
 * loop and the observer share the inherited myConnection field, so each reconnect changes the
 * connection every observer's callbacks act on.
 */
package com.quanetro.cmpp.example;

import com.quanetro.cmpp.AlreadyBoundException;
import com.quanetro.cmpp.BadCommandIDException;
import com.quanetro.cmpp.Connection;
import com.quanetro.cmpp.event.CMPPEventAdapter;
import com.quanetro.cmpp.event.ReceiverExitEvent;
import com.quanetro.cmpp.message.CMPPActiveTest;
import com.quanetro.cmpp.message.CMPPActiveTestResp;
import com.quanetro.cmpp.message.CMPPConnectResp;
import com.quanetro.cmpp.message.CMPPDeliver;
import com.quanetro.cmpp.message.CMPPDeliver30;
import com.quanetro.cmpp.message.CMPPProtocolException;
import com.quanetro.cmpp.message.CMPPTerminate;
import com.quanetro.cmpp.message.CMPPTerminateResp;
import com.quanetro.cmpp.message.InvalidParameterValueException;
import com.quanetro.cmpp.util.ASCIIEncoding;
import com.quanetro.cmpp.util.AlphabetEncoding;
import com.quanetro.cmpp.util.GBKEncoding;
import com.quanetro.cmpp.util.HPRoman8Encoding;
import com.quanetro.cmpp.util.Latin1Encoding;
import com.quanetro.cmpp.util.UCS2Encoding;
import com.quanetro.cmpp.util.UTF16Encoding;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

public class AsyncReceiverExample extends CMPPAPIExample
{
	private Log logger = LogFactory.getLog(AsyncReceiverExample.class);
	/**
	 * Raised by both deliverSM overloads for each delivery; it is never reset, so it counts across
	 * reconnects.
	 */
	private int msgCount = 0;
	
	/**
	 * Returns true only when the bind path completes; each caught exception is printed and gives
	 * false. Only a non-null bind response with a non-zero command status is treated as refusal,
	 * so a null response continues to the success path. On success a new observer is registered
	 * with automatic link and message acknowledgement switched on.
	 */
	protected boolean reConnect()
	{
		try
		{
			// Paces attempts, since execute calls this again at once for as long as the link stays
			// down.
			Thread.sleep(1000);
			myConnection = new Connection(hostName, port, true);
			logger.info("Binding to the SMSG..");
			CMPPConnectResp smsgResp = myConnection.bind(1,icpId, password);
			if(smsgResp != null)
			{
				logger.info("The SMSG version is " + smsgResp.getVersion());
				if (smsgResp.getCommandStatus() != 0)
				{
					logger.info("SMSG bind failed.");
					return false;
				}
			}
		} catch (UnknownHostException e)
		{
			e.printStackTrace();
			return false;
		} catch (InterruptedException e)
		{
			e.printStackTrace();
			return false;
		} catch (InvalidParameterValueException e)
		{
			e.printStackTrace();
			return false;
		} catch (AlreadyBoundException e)
		{
			e.printStackTrace();
			return false;
		} catch (CMPPProtocolException e)
		{
			e.printStackTrace();
			return false;
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
			return false;
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		logger.info("Bind successful.");

		// A fresh observer is made per connection, yet its methods reach the connection through
		// myConnection rather than their source argument.
		AsyncExampleObserver ao = new AsyncExampleObserver();
		myConnection.autoAckLink(true);
		myConnection.autoAckMessages(true);

		// add the new instance of the observer class to myConnection
		myConnection.addObserver(ao);
		return true;
	}

	/**
	 * Never returns. An interrupt during the sleep is printed and the loop goes on, so
	 * interruption cannot stop it.
	 */
	public void execute()
	{
   
		//使不为空，一旦有异常，断开下次程序会连接
		int n = 0;
		while (true)
		{
			n++;
        	// wait a second
			try
			{
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// Keeps this thread here until isConnected() is true; the return value of reConnect is
			// not needed because the condition is checked again, and its one-second sleep spaces
			// the retries.
			while(!isConnected())
			{
				disConnect();
				reConnect();
			}
			// With one-second sleeps, n = 30, 60, 90 and so on gives a link test about every 30
			// seconds, later when reconnects add delay.
			if(n%30==0)
			{
				//发送链路检测请求
				try
				{
					// The cast assumes newInstance(8) yields a CMPPActiveTest; a
					// BadCommandIDException from it is handled the same way as a failed send.
					CMPPActiveTest activeTest =(CMPPActiveTest) myConnection.newInstance(8);
					myConnection.sendRequest(activeTest);
					logger.info("active test request:" +activeTest.getSequenceNum());
				} catch (BadCommandIDException e)
				{
					e.printStackTrace();
					// Each failure drops the link, so the next pass's isConnected() check starts a
					// reconnect rather than reusing a broken connection.
					disConnect();
				} catch (SocketTimeoutException e)
				{
					e.printStackTrace();
					disConnect();
				} catch (AlreadyBoundException e)
				{
					e.printStackTrace();
					disConnect();
				} catch (CMPPProtocolException e)
				{
					e.printStackTrace();
					disConnect();
				} catch (com.quanetro.cmpp.UnsupportedOperationException e)
				{
					e.printStackTrace();
					disConnect();
				} catch (IOException e)
				{
					e.printStackTrace();
					disConnect();
				}
			}
		} // end of while loop
		
	}

	/**
	 * The log4j setup runs before anything logs. execute does not return, so main ends only when
	 * configure throws ConfigurationException, which is printed.
	 */
	public static void main(String[] arg)
	{
		// initialize the logger
		PropertyConfigurator.configure("config/log4j.properties");

		AsyncReceiverExample st = new AsyncReceiverExample();
		try
		{
			st.configure("config/moConf.properties");
			st.execute();
		} catch (ConfigurationException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Callbacks attached to each new connection by reConnect.
	 */
	private class AsyncExampleObserver extends CMPPEventAdapter
	{

		public AsyncExampleObserver()
		{

		}

		/**
		 * Receive messages asynchronously.
		 * 
		 * @param source
		 *            -- this Connection object
		 * @param dm
		 *            -- the received CMPPDeliver
		 */
		public void deliverSM(Connection source, CMPPDeliver dm)
		{
			msgCount++;

			int dc = dm.getMsgCoding();
			// ASCII is the fallback when the coding matches none of the checked encodings. The
			// checks run in order and the first match wins; an UnsupportedEncodingException from
			// any getInstance call leaves the ASCII default.
			AlphabetEncoding alphabet = ASCIIEncoding.getInstance();
			try
			{
				if (dc == UCS2Encoding.getInstance().getDataCoding())
					alphabet = UCS2Encoding.getInstance();
				else if (dc == GBKEncoding.getInstance().getDataCoding())
					alphabet = GBKEncoding.getInstance();
				else if (dc == HPRoman8Encoding.getInstance().getDataCoding())
					alphabet = HPRoman8Encoding.getInstance();
				else if (dc == Latin1Encoding.getInstance().getDataCoding())
					alphabet = Latin1Encoding.getInstance();
				else if (dc == UTF16Encoding.getInstance().getDataCoding())
					alphabet = UTF16Encoding.getInstance();
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			// Summary line in fixed order: msg id, registered delivery, dest terminal, dest id,
			// source terminal, status msg id, service id.
			logger.info(dm.getMsgIdStr()+"|"+dm.getRegisteredDelivery()+"|"+dm.getDestTerminalId()
					+"|"+dm.getDestId()+"|"+dm.getSrcTerminalId()+"|"+dm.getStatusMsgIdStr()
					+"|"+dm.getServiceId());
			logger.info("isReport:"+dm.getRegisteredDelivery());

			// Only the value 1 is a status report; every other value, 0 included, is decoded as
			// text with the alphabet chosen above.
			if (dm.getRegisteredDelivery() == 1) // receipt
			{
				logger.info("msgid="+dm.getMsgIdStr().trim());
				logger.info("statusMsgId="+dm.getStatusMsgIdStr().trim());
				logger.info("stat="+dm.getStat());
			} else
			// normal message
			{
				logger.info("msgId="+dm.getMsgIdStr());
				logger.info("srcAddress="+dm.getSrcTerminalId());
				logger.info("destAddress="+dm.getDestId());
				String text = dm.getMsgText(alphabet);
				logger.info("content: \"" + text + "\"");
			}
			}
			
			/**
			 * Receive messages asynchronously.
			 * 
			 * @param source
			 *            -- this Connection object
			 * @param dm
			 *            -- the received CMPPDeliver30
			 */
			public void deliverSM(Connection source, CMPPDeliver30 dm)
			{
				// Same counting, alphabet choice and logging as the CMPPDeliver overload, applied
				// to the CMPPDeliver30 type.
				msgCount++;

				int dc = dm.getMsgCoding();
				AlphabetEncoding alphabet = ASCIIEncoding.getInstance();
				try
				{
					if (dc == UCS2Encoding.getInstance().getDataCoding())
						alphabet = UCS2Encoding.getInstance();
					else if (dc == GBKEncoding.getInstance().getDataCoding())
						alphabet = GBKEncoding.getInstance();
					else if (dc == HPRoman8Encoding.getInstance().getDataCoding())
						alphabet = HPRoman8Encoding.getInstance();
					else if (dc == Latin1Encoding.getInstance().getDataCoding())
						alphabet = Latin1Encoding.getInstance();
					else if (dc == UTF16Encoding.getInstance().getDataCoding())
						alphabet = UTF16Encoding.getInstance();
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

				logger.info(dm.getMsgIdStr()+"|"+dm.getRegisteredDelivery()+"|"+dm.getDestTerminalId()
						+"|"+dm.getDestId()+"|"+dm.getSrcTerminalId()+"|"+dm.getStatusMsgIdStr()
						+"|"+dm.getServiceId());
				logger.info("isReport:"+dm.getRegisteredDelivery());

				if (dm.getRegisteredDelivery() == 1) // receipt
				{
					logger.info("msgid="+dm.getMsgIdStr().trim());
					logger.info("statusMsgId="+dm.getStatusMsgIdStr().trim());
					logger.info("stat="+dm.getStat());
				} else
				// normal message
				{
					logger.info("msgId="+dm.getMsgIdStr());
					logger.info("srcAddress="+dm.getSrcTerminalId());
					logger.info("destAddress="+dm.getDestId());
					String text = dm.getMsgText(alphabet);
					logger.info("content: \"" + text + "\"");
				}
	
		}

		/**
		 * Handle the bind response.
		 * 
		 * @param source
		 *            -- this Connection object
		 * @param br
		 *            -- the received Bind response
		 */
		public void bindResponse(Connection source, CMPPConnectResp br)
		{
			// A non-zero status closes the link; an IOException while closing is only logged.
			if (br.getCommandStatus() == 0)
			{
               logger.info("Successfully bound. Awaiting messages..");
			} else
			{
				logger.info("Bind did not succeed!");
				// close the connection anyway
				try
				{
					myConnection.closeLink();
				} catch (IOException x)
				{
					logger.info("IOException closing link:\n"+x.toString());
				}

				synchronized (AsyncReceiverExample.this)
				{

				}
			}
		}

		/**
		 * Handle the unbind.
		 * 
		 * @param source
		 *            -- this Connection object
		 * @param ubd
		 *            -- the received unbind
		 */
		public void unbind(Connection source, CMPPTerminate ubd)
		{
			logger.info("SMSG requested unbind. Acknowledging..");
			try
			{
				// The response is built from the received terminate request; a failed send is only
				// logged.
				CMPPTerminateResp ubr = new CMPPTerminateResp(ubd);
				myConnection.sendResponse(ubr);
			} catch (IOException x)
			{
				logger.info("IOException while acking unbind.\n"+x.toString());
			}

		}

		/**
		 * Handle the unbind response.
		 * 
		 * @param source
		 *            -- this Connection object
		 * @param ubr
		 *            -- the received unbind response
		 */
		public void unbindResponse(Connection source, CMPPTerminateResp ubr)
		{
			// Zero means the unbind was accepted; any other status is logged as an error.
			int st = ubr.getCommandStatus();
			if (st == 0)
				logger.info("Successfully unbound.");
			else
				logger.info("Unbind response: !Error! status = " + st);

		}

		/**
		 * The receiver exits.
		 * 
		 * @param source
		 *            -- this Connection object
		 * @param ev
		 *            -- the ReceiverExitEvent
		 */
		public void receiverExit(Connection source, ReceiverExitEvent ev)
		{
			// Reason code 1 gets an extra log line before the common one.
			if (ev.getReason() == 1)
				logger.info("Bind timed out waiting for response.");

			logger.info("Receiver thread has exited.");

			// Wakes one thread, if any, waiting on the outer instance; notify must run while
			// holding that monitor, or it throws IllegalMonitorStateException.
			synchronized (AsyncReceiverExample.this)
			{
				AsyncReceiverExample.this.notify();
			}
		}

		/**
		 * The receiver exits with an exception.
		 * 
		 * @param source
		 *            -- this Connection object
		 * @param ev
		 *            -- the ReceiverExitEvent
		 */
		public void receiverExitException(Connection source, ReceiverExitEvent ev)
		{
			logger.info("Receiver thread exited abnormally. The following exception was thrown:\n"
					+ ev.getException().toString());

			// Same wake-up as receiverExit, so a waiter is released whether the receiver ends
			// normally or by an exception.
			synchronized (AsyncReceiverExample.this)
			{
				AsyncReceiverExample.this.notify();
			}
		}

		@Override
		public void queryLinkResponse(Connection source, CMPPActiveTestResp ur) {
			// Logs the same sequence number the request line in execute shows, so the two log
			// lines can be paired.
			logger.info("active test response:" +ur.getSequenceNum());
		}
	}

}
