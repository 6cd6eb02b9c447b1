/*
 * Builds the content model from a plist-style XML document fed to it by a SAX parser. startElement
 * pushes each tag's interned id onto tagStack and matches the full path from the root. That match
 * sets state to the kind of record that is open and creates entities, compositions, slides and
 * regions, which are registered with or attached to the CacheManager. characters collects text
 * into textBuffer, and endElement applies that text to currentItem according to state before
 * popping the stack. Metadata items are split into two calls: beginMetadata stores the attributes,
 * and flushMetadata converts the buffered text when the item closes. startDocument must run first
 * because it allocates textBuffer and tagStack, and endDocument finishes with
 * cacheManager.openAll().
 */
package app.plist.parse;

import content.model.Container;
import content.model.DatedEntry;
import content.model.Entity;
import content.model.Frame;
import content.model.GroupSlot;
import content.model.ImageMapList;
import content.model.IndexedList;
import content.model.ItemGroup;
import content.model.MapArea;
import content.model.Marker;
import content.model.MediaItem;
import content.model.MediaRef;
import content.model.OrderComparator;
import content.model.OrderedList;
import content.model.Overlay;
import content.model.Page;
import content.model.ParamComparator;
import content.model.ParamList;
import content.model.RankedSection;
import content.model.Reference;
import content.model.Segment;
import content.model.Track;
import content.model.TrackList;
import content.model.TypedCollection;
import app.auth.IdSet;
import math.Fraction;
import math.FractionRange;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * All parse progress lives in these mutable public fields, so one instance cannot parse two
 * documents at once; tagIds and the static IdSet.current also outlive a single document.
 */
public class PlistHandler extends DefaultHandler {
	/**
	 * Number of elements currently open; it is also the next free slot in tagStack, and
	 * matchesPath compares only paths of exactly this length.
	 */
	public int	depth = 0;
	/**
	 * Kind of record being parsed: 1 group, 2 event, 3 content-type, 4 presentation, 5 session, 6
	 * module, 7 topic, 8 user-info, 9 author, 10 indexed slides, 0 none. endElement casts
	 * currentItem according to this value.
	 */
	public int	state = 0;
	/**
	 * Interned ids of the open elements, root first; startDocument allocates it with 50 slots and
	 * startElement doubles it when full.
	 */
	public short[]	tagStack;
	/**
	 * Entity of the open record as returned by registerEntity; endElement's switch casts it to the
	 * type that matches state.
	 */
	public Entity currentItem = null;
	public CacheManager cacheManager;
	public	int version;
	/**
	 * Composition created for the latest composition element of the open module; it is cleared
	 * when the module or indexed-slides-list closes.
	 */
	public TypedCollection<?> currentComposition = null;
	/**
	 * Slide that later slide child elements (media, transcript, anim-pointer) attach to; set for
	 * module slides and indexed slides.
	 */
	public ItemGroup currentSlide = null;
	
	// used for parsing metadata
	public String separator;
	public String metaName;
	public String metaType;
	/**
	 * Text received since the last start or end tag; both tag callbacks clear it, so an element
	 * with children only keeps the text after its last child.
	 */
	public StringBuffer textBuffer;
	
	/**
	 * Turns raw text into a typed value by a case-insensitive type name, and type must not be
	 * null. For bool, empty gives false, "1" gives true, and anything else goes through
	 * Boolean.valueOf, so "0" or "yes" give false. For integer and double, empty gives zero and
	 * non-numeric text throws NumberFormatException. An unknown type yields null, which the
	 * single-value path of flushMetadata does not store.
	 */
	public final Object convertValue(String type, String value) {
		Object result = value;
		
		if (type.equalsIgnoreCase("bool")) {
			if (value.equalsIgnoreCase("")) {
				result = new Boolean(false);
			}	else if (value.equalsIgnoreCase("1")) {
				result = new Boolean(true);
			}	else {
				result = Boolean.valueOf(value);
			}
		}	else if (type.equalsIgnoreCase("integer")) {
			if (value.equalsIgnoreCase("")) {
				result = new Long(0);
			}	else {
				result = Long.valueOf(value);
			}
		}	else if (type.equalsIgnoreCase("string")) {
			// strings are kept as they are
		}	else if (type.equalsIgnoreCase("double")) {
			if (value.equalsIgnoreCase("")) {
				result = new Double(0);
			}	else {
				result = Double.valueOf(value);
			}
		}	else {
			value = null;
			result = null;
		}
		
		return result;
	}

	/**
	 * Maps tag names to small ids so tagStack can hold shorts instead of strings; created in the
	 * constructor and kept across documents.
	 */
	public Map<String, Short> tagIds;
	/**
	 * Assigns ids in first-seen order starting at 1, so the first "plist" gets 1 and "group-list"
	 * then gets 2. matchesPath also calls this, so names used in a path get ids before any element
	 * with that name opens, and every id stays distinct.
	 */
	public final short tagId(String tag) {	
		short result;
	
		if (!tagIds.containsKey(tag)) {
			result = (short)(tagIds.size() + 1);
			tagIds.put(tag, result);
		}	else {
			result = tagIds.get(tag);
		}
	
		return result;
	}
	
	/**
	 * Converts the buffered text with the type recorded by beginMetadata and puts it into store
	 * under metaName. With separator "," and type integer, "3,4" becomes a list of 3 and 4. Empty
	 * text still splits into one empty piece, so it becomes a list holding 0.
	 */
	public final void flushMetadata(Store store) {
		Object dateValue;
		
		if (separator != null) {
			dateValue = new ArrayList<Object>();
			
			// String.split treats separator as a regular expression, so characters such as "." or
			// "|" act as regex syntax, and trailing empty pieces are dropped.
			String[] strings = textBuffer.toString().split(separator);
			if (strings.length > 0) {
				for (int i=0; i<strings.length; i++) {
					((ArrayList<Object>)dateValue).add(convertValue(metaType, strings[i]));
				}
			}
		}	else {
			dateValue = convertValue(metaType, textBuffer.toString());
		}
		
		// Only a single value can be null here; a list is stored even when every element converted
		// to null.
		if (dateValue != null) {
			store.put(metaName, dateValue);
		}
	}

	/**
	 * Records the name, type and separator of a metadata item so flushMetadata can use them when
	 * the item closes. Each call overwrites the previous values, so metadata items cannot nest.
	 */
	public final void beginMetadata(Store store, Attributes attributes) {
		String key = attributes.getValue("type");
		String name = attributes.getValue("name");
		separator = attributes.getValue("separator");
		
		metaName = name;
		metaType = key;
	}
	
	/**
	 * True only when the open elements equal path exactly from the root. Inside
	 * plist/group-list/group, depth is 3, so ("plist","group-list","group") matches, while both
	 * the parent path and any child path fail. The comparison runs from the innermost tag outward
	 * and stops at the first mismatch.
	 */
	public final boolean matchesPath(String ... path) {
		boolean result = false;
		
		if (depth != 0) {
			if (path.length == depth) {
				Integer index = path.length - 1;
				result = true;
				
				while ((index > -1) && result) {
					result = (tagStack[index] == tagId(path[index]));
					index--;
				}
			}
		}
	
		return result;
	}
	
	/**
	 * Fills a MediaItem from a media element's attributes. The type attribute must be present. Its
	 * MIME prefix picks image, audio or video, and any other prefix leaves the type unchanged. An
	 * unparseable src leaves uri as it was.
	 */
	public final void parseMedia(MediaItem mediaItem, Attributes attributes) {
		if (attributes.getValue("type").startsWith("image/")) {
			mediaItem.type = MediaItem.MediaType.IMAGE;
		}	else if (attributes.getValue("type").startsWith("audio/")) {
			mediaItem.type = MediaItem.MediaType.AUDIO;
		}	else if (attributes.getValue("type").startsWith("video/")) {
			mediaItem.type = MediaItem.MediaType.VIDEO;
		}
		try {
			mediaItem.uri = new URI(attributes.getValue("src"));
		}
		catch (URISyntaxException e) {
			// an invalid source leaves the uri unset
		}

		// filesize must be an integer when present; its value is handed to setTimestamp.
		String size = attributes.getValue("filesize");
		if (size != null) {
			mediaItem.setTimestamp(Integer.parseInt(size));
		}
		
		// The timescale is read only when timestart or timeend is present. Otherwise both times use
		// a denominator of 0, which marks an unset start.
		Integer timesacle = 0;
		// When either time attribute is present, timescale must be present too, because
		// Integer.parseInt(null) throws NumberFormatException.
		if(attributes.getValue("timestart") != null || attributes.getValue("timeend") != null)
			timesacle = Integer.parseInt(attributes.getValue("timescale"));			
		Fraction startTime = new Fraction(0, timesacle), endTime = new Fraction(0, timesacle);
		
		if(attributes.getValue("timestart") != null)
			startTime = new Fraction(Long.parseLong(attributes.getValue("timestart")), timesacle);
		
		if(attributes.getValue("timeend") != null)
			endTime = new Fraction(Long.parseLong(attributes.getValue("timeend")), timesacle);
		
		// A positive end numerator stores a duration instead of an end. With timestart 10, timeend
		// 40 and timescale 10, the range is built from 10/10 and 40/10 minus 10/10. A zero or
		// missing end is passed through as a zero fraction.
		if(endTime.num > 0)
			mediaItem.range = new FractionRange(startTime, endTime.subtract(startTime));
		else
			mediaItem.range = new FractionRange(startTime, endTime);
	}
	
	/**
	 * SAX may deliver one element's text in several chunks, so they are appended rather than
	 * assigned.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {	
		textBuffer.append(ch, start, length);
	}

	/**
	 * Runs once the whole document has been read, after every entity has been registered.
	 */
	@Override public void endDocument() {
		cacheManager.openAll();
	}

	/**
	 * Closing a record element first resets state to 0, so the switch below does nothing for the
	 * record tag itself. The switch matches child tags by qualified name alone, so a tag such as
	 * title counts at any depth inside the record. The stack is popped only at the end, so
	 * matchesPath here still sees the closing element.
	 */
	@Override
	public void endElement(String namespaceUri, String localName, String itemName) {
		// closing a top-level record resets the parse state
		if (matchesPath("plist", "group-list", "group") || 
				matchesPath("plist", "event-list", "event")) {
			state = 0;
			currentItem = null;
		} else if(matchesPath("plist", "kvsetting", "item")){
			flushMetadata(cacheManager);
		}
		else if (matchesPath("plist", "content-type-list", "content-type") ||
				 matchesPath("plist", "presentation-list", "presentation") ||
				 matchesPath("plist", "author-list", "author") ||
				 matchesPath("plist", "session-list", "session") ||
				 matchesPath("plist", "topic-list", "topic")) {
			state = 0;
			currentItem = null;
		} else if (matchesPath("plist", "module-list", "module")) {
			state = 0;
			currentItem = null;
			currentComposition = null;
			currentSlide = null;
		} else if(matchesPath("plist", "user-info")) {
			state = 0;
			currentItem = null;
		}else if (matchesPath("plist", "indexed-slides-list")) {
			state = 0;
			currentItem = null;
			currentComposition = null;
			currentSlide = null;
		}
		
		switch (state) {
		case 0:
			break;
		// Group record: event-count must be numeric or parseInt throws out of the handler, while a
		// bad logo or home-url URI is skipped.
		case 1: {
			Marker groupWrapper = (Marker)currentItem;
			
			if (itemName.equals("title")) {
				String temp = textBuffer.toString();
			}	else if (itemName.equals("event-count")) {
				int readCount = Integer.parseInt(textBuffer.toString());
			}	else if (itemName.equals("logo")) {
				try {
					URI logoPath = new URI(textBuffer.toString());
				}	catch (URISyntaxException e) {
				}
			}	else if (itemName.equals("home-url")) {
				try {
					URI url = new URI(textBuffer.toString());
				}	catch (URISyntaxException e) {
				}
			}
			
			break; }
		// Event record: dates are read as yyyy-MM-dd in the English locale. A date that fails to
		// parse leaves the previous value, and only date-from is written to timestamp.
		case 2: {
			DatedEntry calendarItem = (DatedEntry)currentItem;
			
			if (itemName.equals("title")) {
				String temp = textBuffer.toString();
			}	else if (itemName.equals("group-reference")) {
				int index = Integer.parseInt(textBuffer.toString());
			}	else if (itemName.equals("location")) {
				String temp = textBuffer.toString();
			}	else if (itemName.equals("date-from")) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
				try {
					Date startDate = df.parse(textBuffer.toString());
					
					calendarItem.timestamp = startDate;
				}	catch (ParseException e) {
				}
			}	else if (itemName.equals("date-to")) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
				try {
					Date endDate = df.parse(textBuffer.toString());
				}	catch (ParseException e) {
				}
			}	else if (itemName.equals("logo-small")) {
				String description = textBuffer.toString();
				// An empty logo-small is skipped before any URI parsing.
				if (!description.equals("")) {
					try {
						URI storedUrl = new URI(description);
					}	catch (URISyntaxException e) {
					}
				}
			}
			
			break; }
		// Content-type record: any of the three count tags must hold an integer, or
		// NumberFormatException ends the parse.
		case 3: {
			Page contentType = (Page)currentItem;
			
			if (itemName.equals("title")) {
				String temp = textBuffer.toString();
			}	else if (itemName.equals("group-reference") || itemName.equals("event-reference") || itemName.equals("total")) {
				Integer count = Integer.parseInt(textBuffer.toString());
			}
			break; }
		// Presentation record: title becomes the label, and the event, author, session and topic
		// references are parsed as ints into rank and the three id setters. Blank or non-numeric
		// reference text throws NumberFormatException out of the parse.
		case 4: {
			MediaRef presentation = (MediaRef)currentItem;
			
			if (itemName.equals("title")) {
				presentation.label = textBuffer.toString();
			}	else if (itemName.equals("event-reference")) {
				presentation.rank = Integer.parseInt(textBuffer.toString());
			}	else if (itemName.equals("author-reference")) {
				presentation.setItemId(Integer.parseInt(textBuffer.toString()));
			}	else if (itemName.equals("session-reference")) {
				presentation.setVideoId(Integer.parseInt(textBuffer.toString()));
			}	else if (itemName.equals("topic-reference")) {
				presentation.setOverlayId(Integer.parseInt(textBuffer.toString()));
                }   else if ((itemName.equals("disclosure")||itemName.equals("identifier"))){
                	String text = textBuffer.toString();
                	
                }	else if (itemName.equals("publish-date")) {
				// publish-date uses a date-and-time pattern, unlike the date-only pattern used for
				// events.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
				try {
					Date itemDate = df.parse(textBuffer.toString());
					
				}	catch (ParseException e) {
				}
			}	else if (itemName.equals("url")) {
				try {
					URI url = new URI(textBuffer.toString());
				}
				catch (URISyntaxException e)
                                {
				}
			}
			
			break; }
		// Session record: a malformed date is skipped, but a non-numeric event-reference throws.
		case 5: {
			Frame session = (Frame)currentItem;
			
			if (itemName.equals("title")) {
				String temp = textBuffer.toString();
			}	else if (itemName.equals("date")) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
				try {
					Date date = df.parse(textBuffer.toString());
				}	catch (ParseException e) {
				}
			}	else if (itemName.equals("event-reference")) {
				Integer ref = Integer.parseInt(textBuffer.toString());
			}
			
			break; }
		// Module record: presentation-reference is stored as the module's kind. The path checks
		// below handle nested composition and region elements.
		case 6: {
			Container module = (Container)currentItem;
			
			if (itemName.equals("name")) {
				String temp = textBuffer.toString();
			}	else if (itemName.equals("presentation-reference")) {
				int reference = Integer.parseInt(textBuffer.toString());
				module.kind = reference;
			} else if (itemName.equals("poster")){
				try {
					URI poster = new URI(textBuffer.toString());
				} catch (URISyntaxException e) { 
				}
			} else {
			
				// parsing metadata for modules in module-list 
				if(matchesPath("plist", "module-list", "module", "composition-list", "composition", "kvsetting", "item")){
					TypedCollection<?> cache = module.childAt(module.getChildCount()-1);
					flushMetadata(cache);
				} 
				// parsing metadata for regions of a poster composition
				else if(matchesPath("plist", "module-list", "module", "composition-list", "composition", "region", "composition", "kvsetting", "item")){
					ImageMapList map = (ImageMapList) module.findChild(ImageMapList.class);
					MapArea area = (MapArea)map.getItem(map.size()-1);
					TypedCollection<?> cache = area.media;
					flushMetadata(cache);
				} 
				else if(matchesPath("plist", "module-list", "module", "composition-list", "composition", "region")){
					
				} 
			}
			
			// These checks run separately from the tag-name chain above. Each writes to the last
			// region of the module's ImageMapList, which findChild must be able to locate.
			if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "region", "title")) {
				ImageMapList imageMap = (ImageMapList) module.findChild(ImageMapList.class);
				MapArea mapArea = (MapArea)imageMap.getItem(imageMap.size() -1);
				mapArea.title = textBuffer.toString();
			}
			else if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "region", "type")) {
				ImageMapList imageMap = (ImageMapList) module.findChild(ImageMapList.class);
				MapArea mapArea = (MapArea)imageMap.getItem(imageMap.size() -1);
				mapArea.shape = textBuffer.toString();
			}	
			else if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "slide", "transcript", "text")) {
				TypedCollection<?> composition = module.childAt(module.getChildCount()-1);
				ItemGroup instant = (ItemGroup)composition.getItem(composition.size()-1);
				ParamList transcript = instant.params;
				int index = transcript.size() -1;
				transcript.params.get(index).name = textBuffer.toString();
			} 
			else if(matchesPath("plist", "module-list", "module", "composition-list", "composition", "slide", "transcript")){
				TypedCollection<?> composition = module.childAt(module.getChildCount()-1);
				ItemGroup instant = (ItemGroup)composition.getItem(composition.size()-1);
				ParamList transcript = instant.params;
			
				if(transcript.params.size()> 1)
					Collections.sort(transcript.params, new ParamComparator(transcript));
			}
			
			break; }
		// Topic record: a malformed date is skipped, but a non-numeric event-reference throws.
		case 7: {
			Overlay overlay = (Overlay)currentItem;
			
			if (itemName.equals("title")) {
				String name = textBuffer.toString();
			}	else if (itemName.equals("date")) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
				try {
					Date itemDate = df.parse(textBuffer.toString());
					
				}	catch (ParseException e) {
				}
			}	else if (itemName.equals("event-reference")) {
				Integer ref = Integer.parseInt(textBuffer.toString());
			}
			
			break; }
		// User-info record: each favorites/presentation-reference becomes an int passed to
		// addIfValid on the shared IdSet.
		case 8: {
			IdSet favorite = (IdSet)currentItem;
			
			if (matchesPath("plist", "user-info", "favorites", "presentation-reference")) {
                                int ref = Integer.parseInt(textBuffer.toString()); 
                                favorite.addIfValid(ref);
			}
                        else {
                                matchesPath("plist", "user-info", "user-show-agreement");
                        }
			
			break; }
		// Author record: first-name text is stored in title and last-name text in uri.
		case 9: {
			Reference author = (Reference)currentItem;
			
                        if (itemName.equals("title")){
				String temp = textBuffer.toString();
			}	
                        else if (itemName.equals("first-name")) {
                                String name = textBuffer.toString(); 
                                author.title = name; 
                        } 
                        else if (itemName.equals("last-name")) {
                                String uri = textBuffer.toString(); 
                                author.uri = uri; 
			} 
                        else if (itemName.equals("country")) {
                                String temp = textBuffer.toString(); 
			} 
                        else if (itemName.equals("picture")) {
				try {
					URI url = new URI(textBuffer.toString());
				}
				catch (URISyntaxException e)
                                {
				}
			} 
                        else if (itemName.equals("biography"))
                        { 
                                String temp = textBuffer.toString(); 
			}
			
			break; }
		}

		// Popping after the switch keeps the stack and the buffer aligned with the element that
		// just closed.
		depth--;
		textBuffer.setLength(0);
	}

	/**
	 * Resets only the stack, buffer and depth. state, currentItem and tagIds keep their values
	 * from any earlier document.
	 */
	@Override public void startDocument() {
		textBuffer = new StringBuffer();
		tagStack = new short[50];
		depth = 0;
	}
	
	/**
	 * parser is the Store and registry that all parsed entities go into; currentVersion selects
	 * the version-specific branches for event-list and favorites.
	 */
	public PlistHandler(CacheManager parser, int currentVersion) {
		cacheManager = parser;
		version	= currentVersion;
		tagIds = new HashMap<String, Short>();
	}
	
	/**
	 * Pushes the element, clears the text buffer, then dispatches on the full path. The checks
	 * that follow for state 10, 6, 8, 1 and 9 run after the main chain, so a record's own start
	 * tag can trigger them as well.
	 */
	@Override
	public void startElement(String namespaceUri, String localName, String itemName, Attributes attributes) {
		// Doubling keeps the push in bounds for any nesting depth; a 51st nested element grows the
		// stack from 50 to 100 slots.
		if (depth >= tagStack.length) {
			tagStack = Arrays.copyOf(tagStack, tagStack.length * 2);
		}
		tagStack[depth] = tagId(itemName);
		depth++;
		textBuffer.setLength(0);
		
		// A group's id attribute must be an integer. Starting a group also drops the ordered list
		// from any earlier indexed-slides-list.
		if (matchesPath("plist", "group-list", "group")) {
			state = 1;
			cacheManager.ordered = null;
			
			Marker marker = new Marker(Integer.parseInt(attributes.getValue("id")));
			currentItem = cacheManager.markers.registerEntity(marker);
		}
		else if(matchesPath("plist", "kvsetting", "item")){
			beginMetadata(cacheManager, attributes);
		}
		else if (matchesPath("plist", "event-list", "event")) {
			state = 2;

			DatedEntry item = new DatedEntry(Integer.parseInt(attributes.getValue("id")));
			currentItem = cacheManager.events.registerEntity(item);
		}	else if (matchesPath("plist", "content-type-list", "content-type")) {
			state = 3;
			
			Page contentType = new Page(Integer.parseInt(attributes.getValue("id")));
			currentItem = cacheManager.contentTypes.registerEntity(contentType);
		} 
		else if (matchesPath("plist", "author-list", "author")) {
                                state = 9;

                                Reference author = new Reference(Integer.parseInt(attributes.getValue("id")));
                                currentItem = cacheManager.authors.registerEntity(author);
                }
		else if (matchesPath("plist", "presentation-list", "presentation")) {
			state = 4;
			
			MediaRef presentation = new MediaRef(Integer.parseInt(attributes.getValue("id")));
			currentItem = cacheManager.getPresentations().registerEntity(presentation);
		}	else if (matchesPath("plist", "session-list", "session")) {
			state = 5;
			
			Frame session = new Frame(Integer.parseInt(attributes.getValue("id")));
			currentItem = cacheManager.sessions.registerEntity(session);
		}	else if (matchesPath("plist", "topic-list", "topic")) {
			state = 7;
			
			Overlay topic = new Overlay(Integer.parseInt(attributes.getValue("id")));
			currentItem = cacheManager.topics.registerEntity(topic);
		}	else if (matchesPath("plist", "module-list", "module")) {
			state = 6;
			
			Container module = new Container(Integer.parseInt(attributes.getValue("id")));
			currentItem = cacheManager.modules.registerEntity(module);
			currentComposition = null;
		}       else if (matchesPath("plist", "user-info")) {
                        state = 8;

                        int idUserInfo = Integer.parseInt(attributes.getValue("id"));

                        IdSet aFavorite = null;
                        if (IdSet.current == null) {
                                IdSet.current = new IdSet(idUserInfo);
                        }

                        aFavorite = IdSet.current;

                        int userLevel = Integer.parseInt(attributes.getValue("level"));
                        // userId is taken from the id attribute. The level attribute must still
                        // parse as an integer, or this throws.
                        aFavorite.userId = Integer.parseInt(attributes.getValue("id"));

                        currentItem = aFavorite;
                    }	
		else if (matchesPath("plist", "event-list") && (version == 1)) {
			cacheManager.clearSecondary();
                }  else if (matchesPath("plist", "indexed-slides-list")) {
                        state = 10;
                        OrderedList indexedList = new OrderedList();
                        cacheManager.ordered = indexedList;
                }
                
		if (state == 10) {
                        // Each indexed slide needs integer id, index, no and module attributes. It
                        // becomes a RankedSection holding one video item whose URL is decoded with
                        // URLDecoder, so "+" turns into a space and %xx escapes are expanded.
                        if (matchesPath("plist", "indexed-slides-list", "indexed-slide")) {
                                OrderedList indexedList = cacheManager.ordered;
                                RankedSection instant = new RankedSection();
                                currentSlide = instant;
                                Integer.parseInt(attributes.getValue("id"));
                                int index = Integer.parseInt(attributes.getValue("index"));
                                
                                instant.rank = index;
                                instant.sectionSize = Integer.parseInt(attributes.getValue("no"));
                                instant.sectionStart = Integer.parseInt(attributes.getValue("module"));
                                    
                                String decodedVidURL = URLDecoder.decode(attributes.getValue("vidurl"));
                                MediaItem media = new MediaItem();
                                try {
                                      media.uri = new URI(decodedVidURL);
                                } catch (URISyntaxException e) {
                                      // A bad URL is printed and leaves uri unset, but the video
                                      // item is still added.
                                      e.printStackTrace();
                                }
                                media.type = MediaItem.MediaType.VIDEO;
                                instant.items.add(media);
                                
                                indexedList.items.add(instant);
                                // The list is re-sorted after every insert, so it stays ordered by
                                // OrderComparator while elements arrive in any order.
                                java.util.Collections.sort(indexedList.items, new OrderComparator(indexedList));
                        }
                        
                        // Thumbnail media is appended after the slide's video item, into the same
                        // items list.
                        if (matchesPath("plist", "indexed-slides-list", "indexed-slide", "thumbnail", "media")) {
                                ItemGroup slot = currentSlide; 
                                MediaItem mediaItem = new MediaItem();
                                parseMedia(mediaItem, attributes);
                                slot.items.add(mediaItem);
                        }
                }
        
		if(state == 6){
                	// The type attribute must be still, video or poster, since newComposition is
                	// dereferenced below. It selects TrackList, GroupSlot or ImageMapList
                	// respectively.
                	if (matchesPath("plist", "module-list", "module", "composition-list", "composition")) {
                        String typeDisclosure = attributes.getValue("type");
                        String compositionPoster = attributes.getValue("eposterimg");
                        String compositionTitle = attributes.getValue("name");

                        IndexedList newComposition = null;

                        if (typeDisclosure.equals("still")) {
                                newComposition = new TrackList();
                        }
                        else if (typeDisclosure.equals("video")) {
                                newComposition = new GroupSlot();
                        } 
                        else if (typeDisclosure.equals("poster")) {
                                newComposition = new ImageMapList();
                        }

                        Container rootChild = (Container)currentItem;
                        Iterator i = rootChild.children.iterator();

                        IndexedList oldComposition = null;

                        // replace an existing composition of the same kind
                        while (i.hasNext()) {
                                IndexedList
			testComposition = (IndexedList) i.next();
				
                                if (newComposition.getClass() == testComposition.getClass()) {
                                        oldComposition = testComposition;
                                        break;
                                }
                        }

                        rootChild.children.remove(oldComposition);
                        // Appending last lets endElement reach this composition with
                        // childAt(getChildCount()-1).
                        newComposition.position = rootChild.entityId;
                        rootChild.children.add(newComposition);

                        currentComposition = (newComposition != null) ? (TypedCollection<?>)newComposition : currentComposition;

                        // Clearing means a repeated composition of the same kind starts empty.
                        currentComposition.clear();
                        
                        if (typeDisclosure.equals("poster")) {
                                ((ImageMapList)currentComposition).uri = compositionPoster;
                        }
                        
                        TypedCollection<?> cache = (currentComposition != null) ? (TypedCollection<?>) currentComposition : currentComposition;
                }
                else if (matchesPath("plist","module-list","module","composition-list","composition","kvsetting","item"))
                {
                	TypedCollection<?> compositions = currentComposition;
                	beginMetadata(compositions, attributes);
                }
	        else if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "media")) {
     	 	       TypedCollection<?> composition = (currentComposition != null) ? (TypedCollection<?>) currentComposition : currentComposition;
	                if (composition instanceof GroupSlot) {
	                        Container mediaGroup = (Container)currentItem;
	                        GroupSlot imageHolder = (GroupSlot) mediaGroup.findChild(GroupSlot.class);
	
	                        MediaItem mediaItem = new MediaItem();
	                        parseMedia(mediaItem, attributes);
	                        imageHolder.item = mediaItem;
	                }
	        }
	        else if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "slide")) {
	              ItemGroup slot = null;
                        TypedCollection<?> composition = (currentComposition != null) ? (TypedCollection<?>) currentComposition : currentComposition;
                        if (composition instanceof TrackList) {
                                slot = new Track();
                        }	else {
                                slot = new ItemGroup(); 
                        }
                       
                	if(attributes.getValue("width") != null){
                        int width =Integer.parseInt(attributes.getValue("width"));
                        int height = Integer.parseInt(attributes.getValue("height"));
                       		slot.lowIndex=width;
                       		slot.highIndex=(height);
                		}
                        ((TypedCollection<ItemGroup>) composition).addItem(slot);

                        currentSlide = (ItemGroup)slot;
                        }
                        
                        else if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "slide", "media")) {
                        ItemGroup slot = currentSlide; 
                        MediaItem mediaItem = new MediaItem();
                        parseMedia(mediaItem, attributes);
                        slot.items.add(mediaItem);
	                        }
	                        else if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "slide", "thumbnail", "media")) {
                                ItemGroup slot = currentSlide;
                                MediaItem mediaItem = new MediaItem();
                                parseMedia(mediaItem, attributes);
                                slot.items.add(mediaItem);
                        }
                        else if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "slide", "transcript")) {
                                currentSlide.params = new ParamList(); 
                        }
                        else if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "slide", "anim-pointer")) {
                                Track instantHolder = (Track) currentSlide;
                                int frameCount = Integer.parseInt(attributes.getValue("framecount"));
                        	      float rate = Float.parseFloat(attributes.getValue("rate"));
                                
                                instantHolder.enabled = true;
                                instantHolder.sequence = frameCount;		//total duration
                                instantHolder.segments = new Vector<Segment>();
                                instantHolder.ids = new ArrayList<Integer>();
                                instantHolder.ratio = rate;
                        }
                        else if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "slide", "anim-pointer", "trans")) {
                                Track instantHolder = (Track) currentSlide;
                                int transIndex = Integer.parseInt(attributes.getValue("frm"));
                                
                                Segment instant = new Segment();
                                instant.index = transIndex;
                                
                                String p = attributes.getValue("a");
                                instant.hidden = false;
                                if (p != null && !p.equals("")) {
                                      instant.setTransform(
                                                                                        attributes.getValue("a"), 
                                                                                        attributes.getValue("b"), 
                                                                                        attributes.getValue("c"), 
                                                                                        attributes.getValue("d"), 
                                                                                        attributes.getValue("tx"), 
                                                                                        attributes.getValue("ty"));
                                      
                                      instant.scaleX = attributes.getValue("a");
                                      instant.skewY = attributes.getValue("b");
                                      instant.skewX = attributes.getValue("c");
                                      instant.scaleY = attributes.getValue("d");
                                      instant.translateX = attributes.getValue("tx");
                                      instant.translateY = attributes.getValue("ty");
                                      instant.hidden = true;
                                }
                                
                                instant.locked = false;
                                
                                p = attributes.getValue("alpha");
                                if (p != null && !p.equals("")) {
                                              instant.locked = true;
                                              instant.opacity = Double.parseDouble(p);
                                }
                                instant.visible = false;
                                        
                                instantHolder.segments.add(instant);
                                instantHolder.ids.add(instant.index);
                                
                        }
                        else if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "slide", "anim-pointer", "remove")) {
                                Track instantHolder = (Track) currentSlide;
                                int transIndex = Integer.parseInt(attributes.getValue("frm"));
                                
                                      Segment instant = new Segment();
                                      instant.index = transIndex;
                                      instant.visible = true;
                                      instantHolder.segments.add(instant);
                                      instantHolder.ids.add(instant.index);
                        }
                        else if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "region")) {
                                int id = Integer.parseInt(attributes.getValue("id"));
                                int xPos = Integer.parseInt(attributes.getValue("x"));
                                int yPos = Integer.parseInt(attributes.getValue("y"));
                                int width = Integer.parseInt(attributes.getValue("w"));
                                int height = Integer.parseInt(attributes.getValue("h"));
                                int index = Integer.parseInt(attributes.getValue("index"));
                                
                                MapArea region = new MapArea(id, xPos, yPos, width, height, index);
                                ImageMapList composition = (ImageMapList)currentComposition;

                                region.index = composition.items.size();
                                composition.items.add(region);
                                String description = "region id = " + String.valueOf(id);
                        }
                        else if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "region", "composition")) {
                                ImageMapList composition = (ImageMapList)currentComposition;
                                
                                MapArea selectedRegion = (MapArea)composition.getItem(composition.size() -1);
                                selectedRegion.media = new TypedCollection<ItemGroup>();
                        }
                        else if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "region", "composition", "kvsetting", "item"))
                        {
                        		ImageMapList composition = (ImageMapList)currentComposition;
                        		MapArea selectedRegion = (MapArea)composition.getItem(composition.size() -1);
                        		TypedCollection<ItemGroup> compositions = (TypedCollection<ItemGroup>) selectedRegion.media;
                        		beginMetadata(compositions, attributes);
                        }
                        else if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "region", "composition", "slide")) {
                                 ImageMapList composition = (ImageMapList)currentComposition;
 
                                 MapArea selectedRegion = (MapArea)composition.getItem(composition.size() -1);
                                 TypedCollection<ItemGroup> regionSlidesCollection = (TypedCollection<ItemGroup>) selectedRegion.media;
                                 ItemGroup mediaSlot = new ItemGroup();
                                 
                                 if(attributes.getValue("width") != null){
                             	        int width =Integer.parseInt(attributes.getValue("width"));
                             	        int height = Integer.parseInt(attributes.getValue("height"));
                                    		mediaSlot.lowIndex=width;
                                    		mediaSlot.highIndex=(height);
                             		}
                                 
                                 regionSlidesCollection.addItem(mediaSlot);
                         }
                         else if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "region", "composition", "slide", "media")) {
                                 ImageMapList composition = (ImageMapList)currentComposition;

                                 MapArea selectedRegion = (MapArea)composition.getItem(composition.size() -1);
                                 TypedCollection<ItemGroup> regionSlidesCollection = (TypedCollection<ItemGroup>) selectedRegion.media;

                                 ItemGroup mediaSlot = (ItemGroup)regionSlidesCollection.getItem(regionSlidesCollection.size() -1);
                                 MediaItem mediaItem = new MediaItem();
                                 parseMedia(mediaItem, attributes);
                                 mediaSlot.items.add(mediaItem);
                         }
                        else if (matchesPath("plist", "module-list", "module", "composition-list", "composition", "slide", "transcript", "text")) {
          				        // time is in seconds and is truncated to whole milliseconds, so
          				        // "1.25" becomes 1250. The name is filled in when the text element
          				        // closes.
          				        String time = attributes.getValue("time");
          				        currentSlide.params.add("", (int)(1000*Double.parseDouble(time))); 
          	}
        }
        
		if (state == 8) {
			// For version 2, favorites replace the stored set; other versions add references to
			// what the shared IdSet already holds.
			if (version == 2 && itemName.equals("favorites")) {
				IdSet idSet = (IdSet)currentItem;
				idSet.clear();
			}
		}else if (state == 1){
		if(itemName.equals("ispublic")){
			Marker groupWrapper = (Marker)currentItem;
			// ispublic must carry an integer value attribute, or parseInt throws.
			int isPublic = Integer.parseInt(attributes.getValue("value"));
		}
		}
		if (state == 9 && itemName.equals("country")) {
                                Reference author = (Reference)currentItem; 
                                String code = attributes.getValue("code");
                }
	}
}
