/*
 * Fetches a request's body and parses it as XML with a SAX parser, feeding the events to a
 * PlistHandler bound to the shared CacheManager and the request's level.
 */
package app.download;

import app.plist.parse.CacheManager;
import app.plist.parse.PlistHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlLoader extends HttpFetcher {

	public XmlLoader(String streamID ,Request request) {
		super(streamID ,request);
	}

	@Override
	public void onStreamReady(InputStream stream) {
			
		CacheManager cMgr=CacheManager.getInstance();
		
		SAXParserFactory factory=SAXParserFactory.newInstance();
		SAXParser xmlParser=null;
		try {
			xmlParser=factory.newSAXParser();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		}
		
		// When no parser could be created, the stream is not parsed, but the cleanup below still
		// runs.
		if (xmlParser != null) {
			PlistHandler handler = new PlistHandler(cMgr, request.level);
			try {
				xmlParser.parse(new InputSource(stream), handler);
			} catch (SAXException e) {
				e.printStackTrace();
				// Any parse or read error is reported through fail as a network error.
				fail(Request.ERROR_NETWORK);
			} catch (IOException e) {
				e.printStackTrace();
				fail(Request.ERROR_NETWORK);
			}
		}
		
		
		
		// Buffers are cleared and the stream closed whether parsing succeeded or failed.
		request.clearBuffers();
		
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}
		
}
