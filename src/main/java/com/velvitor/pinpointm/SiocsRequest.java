/*
 * Opens a TCP socket to the given host, writes the data without adding a line ending and reads one
 * line back. The outcome is left in fields: hasError and getError report a failure text, and
 * getResponse returns the reply. send clears both fields first, so the same object can be sent
 * again.
 */
package com.velvitor.pinpointm;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Sends one line to the SIOCS server (the host the user entered, on a fixed port) and keeps its
 * one-line reply without the line ending. A reply "ERROR,<text>" is an error.
 */
public class SiocsRequest
{
	private Context mContext = null;
	/**
	 * Taken from the system property pinpointm.siocs.port, or 7070 when that property is unset or
	 * not a number.
	 */
	private int SIOCS_PORT = Integer.getInteger("pinpointm.siocs.port", 7070);
	
	private String _data;
	private String _host;
	private String _lastError = "";
	private String _siocsResponse = "";
	
	public SiocsRequest(Context context, String data, String host)
	{
		mContext = context;
		_data = data;
		_host = host;
	}
	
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
		return _siocsResponse;
	}
	
	public boolean send()
	{
		_lastError = "";
		_siocsResponse = "";
		Socket sck = new Socket();
		try 
		{
			// Waits at most 30 seconds for the connection to open.
			sck.connect(new InetSocketAddress(_host, SIOCS_PORT), 30000);
			Writer outStream = new OutputStreamWriter(sck.getOutputStream());
			outStream.write(_data);
			outStream.flush();
			
			String line = new BufferedReader(new InputStreamReader(sck.getInputStream())).readLine();
			// A connection closed with no line counts as an error, and a reply such as
			// "ERROR,Busy" gives the error text "Busy".
			if (line == null)
				_lastError = "No Response";
			else if (line.startsWith("ERROR,"))
				_lastError = line.substring(6);
			else
				_siocsResponse = line;
		} 
		catch (SocketTimeoutException e)
		{
			_lastError = mContext.getString(R.string.label_time_out);
		}
		catch (IllegalArgumentException e)
		{
			// Raised when InetSocketAddress or connect rejects its arguments, for example a port
			// outside 0 to 65535.
			_lastError = mContext.getString(R.string.label_illegal_argument_exception);
		}
		catch (ConnectException e)
		{
			// ConnectException is caught before IOException, its superclass, so a refused
			// connection gets its own message.
			_lastError = mContext.getString(R.string.label_server_unreachable);
		} 
		catch (IOException ioe)
		{
			_lastError = mContext.getString(R.string.label_io_exception) + ioe.getMessage();
		}
		finally
		{
			try 
			{
				// Runs on every path, so the socket is closed after errors as well.
				sck.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		// Always returns true, so callers check hasError for the outcome.
		return true;
	}
}
