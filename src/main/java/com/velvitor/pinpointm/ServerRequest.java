/*
 * Sends one text request to a fixed server over a plain TCP socket and parses one length-prefixed
 * reply. A caller builds the object with a Context and a request line, calls send, then reads
 * hasError, getError and getResponse, which return the fields send leaves behind. Each send opens
 * a new socket, writes the request, reads until the announced length is reached or the stream
 * ends, then closes the socket. Failures become message text in the error field instead of being
 * thrown.
 */
package com.velvitor.pinpointm;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ServerRequest
{
	private Context mContext = null;
	private int BUFFER_SIZE = 8192;
	/**
	 * Host and port come from JVM system properties when they are set, otherwise from the built-in
	 * defaults.
	 */
	private String SERVER_IP = System.getProperty("pinpointm.server.ip", "203.0.113.10");
	private int SERVER_PORT = Integer.getInteger("pinpointm.server.port", 80);
	
	private String TAG = "ServerRequest";
	private String _request;
	private String _lastError;
	private String _serverResponse;
	
	/**
	 * The socket, streams and read state are instance fields, so every send overwrites them and
	 * two concurrent sends on one instance would share them.
	 */
	private Socket sck = null;
	private PrintWriter outStream = null;
	private BufferedInputStream inStream = null;
	private String rData = "";
	private int charsRead = 0;
	private byte[] buffer = null;
	
	private InetAddress serverAddr;
	
	public ServerRequest(Context context)
	{
		mContext = context;
		_request = "";
	}
	
	public ServerRequest(Context context, String request)
	{
		mContext = context;
		_request = request;
	}
	
	
	public void setRequest(String request)
	{
		_request = request;
	}
	
	/**
	 * Reports the error left by the last send; an empty string means it succeeded.
	 */
	public boolean hasError()
	{
		return (_lastError.length() != 0);
	}
	
	public String getError()
	{
		return _lastError;
	}
	
	public String getResponse()
	{
		return _serverResponse;
	}
	
	
	/**
	 * Returns false only when no request text is set; once a request is attempted it returns true
	 * even if it failed, so callers must check hasError.
	 */
	public boolean send()
	{
		boolean retVal = false;
		_lastError = "";
		serverAddr = null;
		String step = "";
		
		if (_request.length() == 0)
			_lastError = "No Request Set";
		
		else
		{
			try 
			{
				// Create the socket
				sck = new Socket();
				
				// Resolve Host
				step = "Resolving Host";
				serverAddr = InetAddress.getByName(SERVER_IP);			
				
				// Connect to Host
				step = "Connecting";
				int tOut = 30000; //time out
				InetSocketAddress sckAddress = new InetSocketAddress(SERVER_IP, SERVER_PORT);
				sck.connect(sckAddress, tOut);	
				step = "Connecting time";
				Thread.sleep(250);
				
				// Prepare the streams
				step = "Preparing Buffers";
				inStream = new BufferedInputStream(sck.getInputStream(), BUFFER_SIZE);				
				outStream = new  PrintWriter(new BufferedWriter(new OutputStreamWriter(sck.getOutputStream())), true);
				
				// Send the request				
				step = "Sending Request";
				String message = _request;		
				if (outStream != null && !outStream.checkError())
				{
					 outStream.println(message);
					 outStream.flush();					 
				}

			    // Wait for response; the second token of the reply holds the expected length
				step = "Waiting Response";
				rData = "";
				charsRead= 0;
				int totChars = 0;
				int rSize = 0;
				
				buffer = new byte[BUFFER_SIZE];
				charsRead = inStream.read(buffer);
				
				totChars +=charsRead;								
				rData += new String(buffer, 0, charsRead);
				// The reply header is '<status> <length> <body>'. For '#ok 5 abcde' the spaces are
				// at 3 and 5, len is '5' and rSize is 5; the first read already holds 11 bytes, so
				// the loop below is skipped.
				int firstSpace = rData.indexOf(" ");
				int secondSpace = rData.indexOf(" ",firstSpace + 1 );
				String len = rData.substring(firstSpace + 1, secondSpace);
				rSize = Integer.parseInt(len);
				
				// totChars also counts the header bytes, and reading stops early if the server
				// closes the stream (read returns -1).
				while (totChars < rSize)
				{
					charsRead = inStream.read(buffer);
					if (charsRead == -1)
						break;
					rData += new String(buffer, 0, charsRead);
					totChars +=charsRead;
				}
				
				step = "Data Received";
				// Validate response
				if (rData.startsWith("#fail")) 
				{
					// The body starts after the second space, so the stored error or response text
					// excludes the status and length.
					_lastError = rData.substring(secondSpace + 1);
					_serverResponse = "";
				} 
				else if (rData.startsWith("#ok"))
					_serverResponse = rData.substring(secondSpace + 1);
					
				else
				{					
					_lastError = "Uknown Response";
					_serverResponse = rData;
				}				
				
			} 
			catch (SocketTimeoutException e)
			{
				_lastError = mContext.getString(R.string.label_time_out);
			}
			catch (IllegalArgumentException e)
			{
				_lastError = mContext.getString(R.string.label_illegal_argument_exception);
			}
			catch (ConnectException e)
			{
				_lastError = mContext.getString(R.string.label_server_unreachable);
			} 
			catch (IOException ioe)
			{
				_lastError = mContext.getString(R.string.label_io_exception) + ioe.getMessage();
			}
			catch (Exception e)
			{
				_lastError = "Exception on (" + step + "): " + String.valueOf(e);
			}
			
			
			// Clean up
			try 
			{
				if (sck != null)
				{
					if (!sck.isInputShutdown())
						sck.shutdownInput();
						
					if (!sck.isOutputShutdown())
						sck.shutdownOutput();
						
					if (!sck.isClosed())
						sck.close();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			retVal = true;
			
		}
		
		return retVal;
	}
}
