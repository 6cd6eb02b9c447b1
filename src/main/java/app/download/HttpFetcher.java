/*
 * Runs one blocking HTTP exchange for its Request and reports each stage as a message to the
 * request's ResponseHandler: headers, progress per chunk, each delivered body stream, at most one
 * error, a login retry, and FETCH_START when a full pass ends. A multipart body is split on its
 * boundary and each part is handed over on its own. Any other body is buffered in memory, in a
 * private temporary file or in the request's cacheFile, and then reopened as a single stream.
 * cancelFetch() may be called from another thread; fetch() checks the flag between chunks and
 * between parts.
 */
package app.download;

import android.content.Context;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import app.config2.AppConfig;

public class HttpFetcher {
	/**
	 * Volatile because cancelFetch() sets it from another thread while fetch() reads it in the
	 * read loop and through MultipartHandler.onPart().
	 */
	public volatile boolean cancelled = false;
	public Request request;	
	/**
	 * Set by the first fail(); it later decides whether a cacheFile is deleted instead of being
	 * handed over.
	 */
	public boolean failed = false;

	/**
	 * Runs once per multipart part, or once for a whole buffered body, which may be null. The list
	 * is recreated here because Request.cancel() sets it to null.
	 */
	public void onStreamReady(InputStream aStream){
		Message message = request.handler.obtainMessage();
		message.what = ResponseHandler.FETCH_PART_RECEIVED;
		message.obj = request;
		if(request.inputStreams == null){
			request.inputStreams = new ArrayList<InputStream>();
		}
		request.inputStreams.add(aStream);
		request.handler.sendMessage(message);
	}

	public void fetch(){		

		if(request == null){
			return;
		}
		HttpURLConnection connection = null;		
		final AppConfig config = AppConfig.getInstance(request.getContext());			

		URL url = null;

		// any failure while setting up the connection is reported as a connection error
		if(request != null){
			try {
				url = request.uri.toURL();
			} catch (MalformedURLException e) {
				fail(Request.ERROR_NETWORK);
				return;
			}
			// Runs with the request URL before connecting, and again with the final URL (after
			// redirects) once a response stream is available.
			CookieHelper.getInstance(request.getContext()).flushCookies(request.getContext(), url.toString());
			try {					
				connection = (HttpURLConnection) url.openConnection();					
			} catch (IOException e) {
				fail(Request.ERROR_NETWORK);
				return;
			}
			connection.setRequestProperty("User-Agent", config.getUserAgent(request.getContext()));

			// Any form param switches to POST with a UTF-8 url-encoded body, e.g. "o=-1&i=2&lt=1".
			if(request.formParams != null && request.formParams.size()>0){
				try{
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
					connection.setRequestProperty("charset", "utf-8");
					connection.setUseCaches(false);

					boolean firstParam = true;
					String entityString = "";
					for(String[] pair : request.formParams){
						entityString+=(firstParam ? "":"&")+URLEncoder.encode(pair[0], "UTF-8") + "=" + URLEncoder.encode(pair[1], "UTF-8");
						firstParam = false;
					}

					OutputStream os = new BufferedOutputStream(connection.getOutputStream());
					BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, "UTF-8"));
					writer.write(entityString);
					writer.close();
					os.close();

				} catch(ProtocolException pE){
					fail(Request.ERROR_NETWORK);
					return;
				} catch(IOException ioE){
					fail(Request.ERROR_NETWORK);
					return;
				}				
			}

			for(String[] keyValue : request.requestHeaders){
				connection.setRequestProperty(keyValue[0], keyValue[1]);
			}

			try {												
				connection.connect();				
			} catch (IOException e) {
				fail(Request.ERROR_NETWORK);
				return;
			}
		}

		boolean locked = false;
		// The 500 default remains when getResponseCode() throws without an authentication message,
		// so that case takes the ERROR_STATUS branch.
		int status = 500;		

		if(connection !=null){			

			try{
				status = connection.getResponseCode();			
			} catch (IOException e) {					
				if(e.getMessage() != null && e.getMessage().contains("authentication")){
					status = HttpURLConnection.HTTP_UNAUTHORIZED;
				}
			}

			// 401 and 403 only mark the request for a login retry. Any status other than 200 or
			// 206 fails with ERROR_STATUS, but the body is still read, so e.g. a 404 gives onError
			// and later onStart too.
			if(status == 401 || status == 403){
				locked = true;
			} else if(status != 200 && status != 206){				
				fail(Request.ERROR_STATUS);
			}
			// Compares the host after redirects with the configured domain; only responses from
			// that host can trigger the login check in the read loop.
			boolean onPortal = request.client.groupConfig.domain.equals(connection.getURL().getHost());		

			InputStream responseStream = null;
			try{
				responseStream = connection.getInputStream();
			} catch(IllegalStateException inE){
				responseStream = null;
				inE.printStackTrace();
			} catch(IOException ioE){
				// HttpURLConnection throws here for error statuses, so the error stream supplies
				// the body instead.
				responseStream = connection.getErrorStream();
			}

			if(responseStream != null){										
				// This is -1 when the server sends no length, and that sends the body to a file
				// below.
				int totalBytes = connection.getContentLength();
				CookieHelper.getInstance(request.getContext()).flushCookies(request.getContext(), connection.getURL().toString());
				request.onHeadersReceived(totalBytes, status, connection.getHeaderFields());

				String contentType = connection.getHeaderField("Content-Type");
				if(contentType != null && contentType.startsWith("multipart", 0) && contentType.contains("boundary=")){
					// The 9 skips "boundary=". For example, multipart/mixed; boundary="abc" gives
					// the bytes of abc once the quotes are removed.
					int start = contentType.indexOf("boundary=") + 9;
					byte[] boundary = contentType.substring(start, contentType.length()).replace("\"", "").getBytes();
					MultipartHandler multipart = new MultipartHandler(this, responseStream,boundary,request);
					if(multipart.streamRef.get() !=null){

						InputStream stm = multipart.streamRef.get();

						// The delimiter is CR LF "--" boundary, as multipart framing defines it,
						// so its length is boundary.length + 4.
						Byte[] delimiter = new Byte[multipart.boundary.length+4];				
						delimiter[0] = 13;
						delimiter[1] = 10;
						delimiter[2] = 45;
						delimiter[3] = 45;
						for(int i = 0; i<multipart.boundary.length;i++){
							delimiter[i+4] = multipart.boundary[i];
						}

						// A window holding the last delimiter.length bytes read. Its slots start
						// as null, so no match is possible until it has filled.
						Byte[] buffer = new Byte[delimiter.length];

						OutputStream output = null;

						try {
							int next = stm.read();
							while (next > -1) {
								System.arraycopy(buffer, 1, buffer, 0, buffer.length - 1);
								buffer[buffer.length-1] = (byte)next;
								if(Arrays.equals(buffer, delimiter)){
									// Bytes before the first delimiter have no output stream, so
									// the preamble is dropped.
									if(output!=null){
										byte[] entity = ((ByteArrayOutputStream)output).toByteArray();										
										// skip the part headers up to the blank line
										int headersEnd;
										// Finds the first CRLFCRLF, and the +4 skips it. An entity
										// without a blank line has no headers and is kept whole.
										for(headersEnd = 0;headersEnd<entity.length;headersEnd++){
											// Stops once fewer than four bytes remain after the
											// current index, so entity[headersEnd+3] stays in
											// range.
											if(headersEnd > entity.length-5){
												headersEnd = -4;
												break;
											}
											if(entity[headersEnd] == 13 && entity[headersEnd+1] == 10 && entity[headersEnd+2] == 13 && entity[headersEnd+3] == 10){
												break;
											}
										}
										headersEnd += 4;
										// All delimiter bytes except the last were written before
										// the match. With boundary "abc" that is 6 of 7, i.e.
										// boundary.length+3.
										entity = Arrays.copyOfRange(entity, headersEnd, entity.length - (multipart.boundary.length+3));                              

										// onPart() returns false once the fetch is cancelled,
										// which ends reading of the parts.
										if(!multipart.onPart(new ByteArrayInputStream(entity))){
											break;
										}
									}
									output = new ByteArrayOutputStream();
								} else if(output!=null){
									// Skips CR and LF bytes while the part buffer is empty, so the
									// line break after a delimiter is not stored.
									if((((ByteArrayOutputStream)output).size() == 0 && next !=13 && next!=10)
											|| ((ByteArrayOutputStream)output).size() > 0){
										((ByteArrayOutputStream)output).write(next);
									}            
								}
								next = stm.read();
							}
						} catch (IOException e) {
							fail(Request.ERROR_NETWORK);
						}
					}
					try {
						responseStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					// Read chunk size; a body of known length up to this size is kept in memory.
					byte[] buf = new byte[62*1024];				
					int len;
					int bytesDone = 0;

					OutputStream writer = null;
					boolean writeMem = false;

					// For example, a 10000-byte body with no cacheFile goes to memory, while an
					// unknown length (-1) goes to the temporary file. If a file cannot be opened,
					// the body falls back to memory and writeMem is set.
					if(totalBytes == -1 || totalBytes > 62 * 1024 || request.cacheFile != null){
						if(request.cacheFile == null){					
							try{
								writer = request.getContext().openFileOutput("tmp_", Context.MODE_PRIVATE);
							} catch(FileNotFoundException fE){
								writer = new ByteArrayOutputStream();
								writeMem = true;
							}
						} else {					
							try {
								writer = new FileOutputStream(request.cacheFile);
							} catch (FileNotFoundException e) {
								writer = new ByteArrayOutputStream();
								writeMem = true;
							}
						}
					} else {
						writer = new ByteArrayOutputStream();
						writeMem = true;
					}

					// a cancelled download is reported as complete without handing over its data
					boolean cancelHandled = false;
					try{
						while((len = responseStream.read(buf)) !=-1){
							writer.write(buf, 0, len);							
							// Checks only the first chunk of a 401 or 403 response from the
							// configured host. A body without text/xml (including a missing
							// Content-Type), or an XML body whose code="101" marker appears after
							// index 0, requests a retry and returns without FETCH_START. Other XML
							// bodies are downloaded normally.
							if(locked && bytesDone == 0 && onPortal){
								String tmp = new String(buf);
								if(tmp.indexOf("code=\"101\"")> 0 && "text/xml".equals(contentType)){
									responseStream.close();
									writer.close();
									request.requestRetry();
									connection.disconnect();
									return;
								} else if(!"text/xml".equals(contentType)){
									responseStream.close();
									writer.close();
									request.requestRetry();
									connection.disconnect();
									return;
								}
							}
							bytesDone+=len;
							Message msg = request.handler.obtainMessage();
							msg.what = ResponseHandler.FETCH_PROGRESS;
							msg.obj = request;
							// The counters go on the request before the message is sent, so the
							// listener reads them through getProgress().
							request.bytesDone = bytesDone;
							request.totalBytes = totalBytes;
							request.handler.sendMessage(msg);								
							// Checked after each chunk has been written. After the break, the
							// stream is not handed over, but the connection is still closed and
							// FETCH_START is still sent.
							if(cancelled){
								writer.close();
								responseStream.close();
								request.notifyComplete();
								cancelHandled = true;
								break;
							}
						}
					} catch(IOException e){
						// The bytes written before the failure are still flushed and handed over
						// below, unless a cacheFile is involved.
						fail(Request.ERROR_NETWORK);
					}

					if(!cancelHandled){
						try {
							writer.flush();
						} catch (IOException e1) {			
						}	
						// A failed response, an error status or a broken body, is not kept as the
						// cached file.
						if(failed && request.cacheFile != null){
							request.cacheFile.delete();
						}
						InputStream inputStream = null;
						if(writeMem){						
							byte[] wrote = ((ByteArrayOutputStream) writer).toByteArray();
							inputStream = new ByteArrayInputStream(wrote);
							inputStream = new BufferedInputStream(inputStream);						
						} else {
							if(request.cacheFile == null){
								try {			
									// The temporary file is reopened before the later deleteFile
									// call removes its name.
									inputStream = request.getContext().openFileInput("tmp_");
								} catch (FileNotFoundException e) {

									// If reopening fails, the writer's own file descriptor is used
									// to read the data back.
									if(! (writer instanceof FileOutputStream)){
										inputStream = new ByteArrayInputStream(((ByteArrayOutputStream)writer).toByteArray());
									} else {
										FileDescriptor fd = null;
										try {
											fd = ((FileOutputStream)writer).getFD();
										} catch (IOException e1) {
											e1.printStackTrace();
										}
										inputStream = new FileInputStream(fd);
									}
									inputStream = new BufferedInputStream(inputStream);
								}
							} else {                
								// This covers the failed case: the cacheFile was deleted above, so
								// a null stream is passed to onStreamReady().
								if(!request.cacheFile.exists()){
									inputStream = null;
								} else {
									try {
										inputStream = new FileInputStream(request.cacheFile);
									} catch (FileNotFoundException e) {
										if(! (writer instanceof FileOutputStream)){
											inputStream = new ByteArrayInputStream(((ByteArrayOutputStream)writer).toByteArray());
										} else {
											FileDescriptor fd = null;
											try {
												fd = ((FileOutputStream)writer).getFD();
											} catch (IOException e1) {
												e1.printStackTrace();
											}
											inputStream = new FileInputStream(fd);
										}
										inputStream = new BufferedInputStream(inputStream);
									}
								}
							}                    
						}
						try {
							writer.close();
						} catch (IOException e1) {
						}	

						if(!writeMem && request.cacheFile == null){
							request.getContext().deleteFile("tmp_");	
						}
						try{
							responseStream.close();
						} catch(IOException ioE){
						}				

						if(inputStream !=null){
							inputStream.mark(0);
						}
						onStreamReady(inputStream);
					}
				}			
			} else {            
				// A 401 or 403 with no readable body goes straight to a login retry.
				if(locked){
					request.requestRetry();
				}
			}

			connection.disconnect();

			// Sent after all progress and part messages, so onStart reaches the listener last.
			Message message = request.handler.obtainMessage();
			message.what = ResponseHandler.FETCH_START ;
			message.obj = request;
			request.handler.sendMessage(message);
		} else {			
			fail(Request.ERROR_NETWORK);
		}
	}

	public HttpFetcher(String key, Request aRequest){
		request = aRequest;
	}

	/**
	 * errorCode receives a Request.ERROR_* value. Only the first failure is reported, so a
	 * response that failed on its status keeps that code when its body then breaks or won't parse.
	 */
	public void fail(int errorCode){
		if(failed){
			return;
		}
		failed = true;
		Message message = request.handler.obtainMessage();
		message.what = ResponseHandler.FETCH_ERROR;
		message.obj = request;		
		request.errorCode = errorCode;
		request.handler.sendMessage(message);
	}

	/**
	 * Only sets the flag; a read that is blocked does not stop until the next chunk or part
	 * arrives.
	 */
	public synchronized void cancelFetch(){
		cancelled = true;
	}
}
