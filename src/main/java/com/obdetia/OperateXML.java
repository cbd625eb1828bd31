package com.obdetia;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a UTF-8 XML byte array with a pull parser, appending each Item element as a MyTreeItem to
 * myLvector and each Group element as a GroupItem to myGvector. parseXml runs the event loop and
 * sends start tags to startElement, which reads elements only when access is 1. The two vectors
 * are static and are replaced by each new instance, so every instance writes into the lists most
 * recently passed in. After read returns, status tells the caller whether the data was valid.
 */
public class OperateXML {
	
	/**
	 * Static and set by the constructor, so a second instance redirects output for all instances.
	 */
	public static Vector<GroupItem> myGvector;
	
	public static Vector<MyTreeItem> myLvector;
	//当前元素名
	private String key = null;
	
	/**
	 * status stays 1 unless data is null or the parse fails (-2), or a Result value of "-1" is
	 * seen (-1).
	 */
	public int status = 1;// -1表示不合法，-2表示服务器返回错误数据
	
	/**
	 * The given vectors are filled in place; nothing is cleared first, so calling read again
	 * appends.
	 */
	public OperateXML(Vector<GroupItem> Gvector, Vector<MyTreeItem> Lvector) {
		super();
		myGvector = Gvector;
		myLvector = Lvector;
	}
	
	public void read(byte[] data, int access) {
		parseXml(data, access);		
	}
	public void parseXml(byte[] data, int access) {
		// Null data yields -2 without touching the vectors.
		if(data==null)
		{
			status = -2;
			return;
		}
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		InputStreamReader isreader;
		try {
			isreader = new InputStreamReader(byteStream,"UTF-8");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(isreader);
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
				    android.util.Log.d("KXmlParser起始节点：",parser.getName());				   
					break;
				case XmlPullParser.START_TAG:					
					startElement(parser,access);
					break;
				case XmlPullParser.END_TAG:
					endElement(parser);
					break;
				case XmlPullParser.TEXT:
					characters(parser);
					break;
				// Sets done, then falls into default, which only breaks; the loop exits on the
				// next check.
				case XmlPullParser.END_DOCUMENT:
					done = true;
				default:
					break;
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one from startElement, sets -2; items added before the
			// error stay in the vectors.
			status = -2;
		}
	}
/*	处理开始标签，按类型读取属性*/
	public void startElement(XmlPullParser parser, int access) throws Exception
	{
	    key = parser.getName();
	    String AttributeName;
	    switch(access){
	    case 1:{
	    	 // Fresh objects for every start tag; they are stored only when the tag is Item or
	    	 // Group.
	    	 MyTreeItem Titem = new MyTreeItem();
	    	 GroupItem Gitem = new GroupItem();
		    // Only these two spellings are matched; "RESULT" is ignored.
		    if(key.equals("Result")||key.equals("result")){
		    	//value为-1时表示不合法
		    	int AttributeCount= parser .getAttributeCount();
				for(int count=0;count<AttributeCount;count++){
					AttributeName=parser.getAttributeName(count);
					if(AttributeName.equals("value")){
						// Each string attribute is encoded to UTF-8 bytes and decoded back by
						// BytesToString, giving the same text.
						String value=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));
                         // Only "-1" changes status; any other value leaves it as it was.
                         if(value.equals("-1")){
                        	status = -1;
                         }
					}
				}
		    }else if(key.equals("Item")||key.equals("item")){  
		    	int AttributeCount= parser .getAttributeCount();
				for(int count=0;count<AttributeCount;count++){
					AttributeName=parser.getAttributeName(count);
					if(AttributeName.equals("caption")){
						Titem.caption=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));
					}else if(AttributeName.equals("address")){
						Titem.address=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));
					}else if(AttributeName.equals("p2purl")){
						Titem.p2paddress=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));	
					}else if(AttributeName.equals("rtspurl")){
						Titem.rtspaddress=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));	
					}else if(AttributeName.equals("comment")){
						Titem.comment=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));	
					}else if(AttributeName.equals("linktype")){
						Titem.linktype=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));
					}else if(AttributeName.equals("parentid")){
						Titem.parentid=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));	
					}else if(AttributeName.equals("la")){
						Titem.la=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));	
					}else if(AttributeName.equals("mt")){
						Titem.mt=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));	
					}
					else if(AttributeName.equals("yt")){
						Titem.yt=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));	
					}
					else if(AttributeName.equals("isptz")){
						Titem.isptz=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));	
					}
					else if(AttributeName.equals("lat")){
						try{
						 // On a parse failure hasLat stays false, so IntestingLocations ignores
						 // the value and uses its simulated point.
						 Titem.lat = Double.parseDouble(parser.getAttributeValue(count));
						 Titem.hasLat = true;
						}catch(Exception e)
						{
							System.out.println("解析字符出错：" + parser.getAttributeValue(count));
							Titem.lat = 23138335.1;
							Titem.hasLat = false;
						}
					}
					else if(AttributeName.equals("lon")){
						try
						{
							Titem.lon = Double.parseDouble(parser.getAttributeValue(count));
							Titem.hasLon = true;
						}catch(Exception e)
						{
							Titem.lon = 113344883.4;
							Titem.hasLon = false;
						}
					}
					else if(AttributeName.equals("dev")){
						Titem.devicetype=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));
					}
					else if(AttributeName.equals("status")){
						// "False", "false" and "0" become "0"; anything else, including "FALSE" or
						// an empty value, becomes "1". Without a status attribute the field stays
						// null.
						if(parser.getAttributeValue(count).equals("False")||parser.getAttributeValue(count).equals("false")||parser.getAttributeValue(count).equals("0"))
						    Titem.status="0";
						else
							Titem.status="1";
					}
				}

				//添加至顺序列表
				myLvector.addElement(Titem);				
		   		
		    }else if(key.equals("Group")||key.equals("group")){
		    	int AttributeCount= parser .getAttributeCount();
				for(int count=0;count<AttributeCount;count++){
					AttributeName=parser.getAttributeName(count);
					if(AttributeName.equals("id")){
						Gitem.id=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));
					}else if(AttributeName.equals("name")){
						Gitem.name=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));
					}else if(AttributeName.equals("parentid")){
						Gitem.parentid=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));
					}else if(AttributeName.equals("remark")){
						Gitem.remark=BytesToString(parser.getAttributeValue(count).getBytes("UTF-8"));
					}
				}
				//添加到分组结构列表
				myGvector.add(Gitem);
		    }
		    break;
		}
	    // Any access other than 1 ignores the element entirely.
	    default:{
	    	break;
	    }
		}
	}

	public void characters(XmlPullParser parser) {
		String text = parser.getText();
		
		Log.d("OperateXML", text);
		// Text clears key, so key holds a name only between a start tag and the text after it.
		key=null;
	}

	public void endElement(XmlPullParser parser) {
	}
	
	public String BytesToString(byte[] rec)
	{
		// Returns null if decoding fails; UTF-8 is a charset every Java platform supports.
		String buff = null;	
		try {
			buff = new String(rec,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return buff;	
	}
	
}
