/*
 * Runs one background thread that sends queued request strings as HTTP POST form bodies and passes
 * each reply to NetworkHandler. enqueue adds a request and its type to a three-slot queue and
 * wakes the thread. run takes the oldest entry and calls sendRequest until the first two reply
 * bytes sum to 2 or three retries are used up. It then pops the entry and sends the bytes to the
 * status handler or the normal handler. Both sides share the queue and the response fields under
 * this object's lock, and the lock stays held for the whole exchange.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequestThread implements Runnable
{
    
    /**
     * run checks this at the top of its loop and after each wake-up, and returns when it is set.
     */
    private volatile boolean stopped = false;
    /**
     * Slot 0 always holds the oldest entry, because popRequest shifts the others down instead of
     * moving a head index.
     */
    private String[] pendingRequests = new String[3];
    private int[] pendingTypes = new int[3];
    private int pendingCount = 0;

    /**
     * The byte sum of the first two reply bytes from the last send; run retries while it is not 2,
     * so reply bytes 1 and 1 stop the retries.
     */
    private byte responseSum;
    /**
     * An empty array here marks an exchange that failed before a usable reply arrived.
     */
    private byte[] responseData;

    /**
     * Shared by every instance and incremented before use, so the first request carries tid=2.
     */
    private static int requestId = 1;
	
    /**
     * A valid reply with an X-RewrittenURL header replaces this, so every later request from any
     * instance goes to that address.
     */
    private static String serverUrl = "http://requests.example/app/MobRequestServlet";
    
	public HttpRequestThread()
	{		
		
		new Thread(this).start();
	}
	
	/**
	 * Appends tid=<id> directly to the caller's string, so the caller must end it with any needed
	 * separator. A fourth request is dropped silently while three are queued. This blocks while
	 * run is sending, because both hold this object's lock.
	 */
	public synchronized final void enqueue(String requestString, int requestType) throws IOException {
        if (pendingCount < 3) {
            requestId ++;
            requestString += "tid="+requestId;
            pendingRequests[pendingCount] = requestString;
            pendingTypes[pendingCount] = requestType;
            pendingCount ++;
            notify();
        }
	}
    
    public final boolean hasPending() {
        if (pendingCount > 0)
            return true;
        return false;
    }
	
	public final void run() 
	{
		int nextStart = 0;
		for(; !stopped;) {
			String reqString = null;
			int reqType = -1;
			synchronized (this) {
                // Get the oldest enqueued request.
                for (;;) {
                    if (hasPending()) {
                        reqString = pendingRequests[nextStart];
                        reqType = pendingTypes[nextStart];
                        break;
                    }
                    // wait releases the lock, so enqueue can get in and its notify wakes this.
                    try { wait();
                    } catch (InterruptedException e) {}
                    if (stopped)
                        return;
                }
                // The request is handled while holding the lock, so enqueue waits until it is done
                if (reqString != null) {
                    // Send the request, retrying up to three times while the response checksum is not 2
                    sendRequest(reqString, reqType);
                    // At most four sends in total: the first plus three retries.
                    for (int i = 1; (responseSum != 2) && (i <= 3); i++) {
                        sendRequest(reqString, reqType);
                    }
                    System.gc();
                    popRequest();
                    // A null reply, one shorter than three bytes, or one whose third byte is '<'
                    // goes to the status handler.
                    if ((responseData == null) || ( responseData.length < 3) || (responseData[2] == '<')) {
                        NetworkHandler.handleStatusResponse(responseData, reqType);
                        responseData = null;
                    } else {
                        NetworkHandler.handleResponse(responseData, reqType);
                        responseData = null;
                    }
                    responseData = null;
                }
			}
		}		
	}
    private void popRequest() {
        // Remove the oldest element and shift the rest down
        for (int i = 1; i < pendingRequests.length; i++) {
            pendingRequests[i-1] = pendingRequests[i];
            pendingTypes[i-1] = pendingTypes[i];
        }
        // After a pop from a full queue, slots 0 and 1 hold the two remaining entries and the last
        // slot is cleared.
        pendingRequests[2] = null;
        pendingTypes[2] = -1;
        pendingCount --;
    }
    
	
	
	
	private void sendRequest(String requestString, int reqType) {
		HttpConnection c = null;
		DataInputStream input = null;
		OutputStream oStream = null;
        boolean errorOccurred = false;
        byte errorCode = 0;
        // A failed attempt leaves no sum, so the previous request's 2 cannot stop the retries.
        responseSum = 0;
		try {			
			c = (HttpConnection)Connector.open(serverUrl);
			// Set the request method and headers
			c.setRequestMethod(HttpConnection.POST);
			// Each char is written below as one byte, so the length in chars equals the body
			// length in bytes.
			c.setRequestProperty("Content-Length", Integer.toString(requestString.length()));
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");			
			// Getting the output stream may flush the headers			
			oStream = c.openOutputStream();
			int strLen = requestString.length();
			for (int i =0; i < strLen; i++) {
				oStream.write(requestString.charAt(i));
			}
			input = c.openDataInputStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[512];
			int bytesRead = input.read(buffer);
			// Reads until read returns 0 or -1, gathering 512-byte chunks in the growable buffer.
			while (bytesRead > 0) {
				output.write(buffer, 0, bytesRead);
				bytesRead = input.read(buffer);
			}
			output.close();
			buffer = null;
            responseData = output.toByteArray();
            if ((responseData == null) || (responseData.length < 3)) {
                errorOccurred = true;
            } else {
                // Byte addition wraps, so the sum is taken modulo 256.
                responseSum = (byte) (responseData[0] + responseData[1]);
                errorCode = responseData[2];
                if (errorCode == '<') {     // Error code
                    errorOccurred = true;
                } else {
                    String redirect = c.getHeaderField("X-RewrittenURL");
                    if (redirect != null)
                        serverUrl = redirect;
                }
            }
		} catch (Exception e) {
            errorOccurred = true;
		} finally {
			try 
			{ 
				if (input != null) 
					input.close();
				if (oStream != null)
					oStream.close();
				if (c != null)
					c.close();
			}
			catch (IOException e){};
			Runtime.getRuntime().gc();
			requestString = null;
		}
        // A reply marked with '<' is kept for the status handler, and any other failure leaves an
        // empty array.
        if (errorOccurred && (errorCode != '<'))
            responseData = new byte[0];
	}
	
}
