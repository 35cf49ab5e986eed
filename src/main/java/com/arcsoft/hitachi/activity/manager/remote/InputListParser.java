/*
 * Converts a projector input list between XML and objects. parseXML walks a pull parser over the
 * stream, filling one PJInfo from the PJINFO header tags and one InputInfo per input element, and
 * save writes the same tags back, so a saved file parses into the same fields. InputInfo can also
 * be passed between Android components as a Parcelable, and both classes define value equality
 * over all their fields.
 */
package com.arcsoft.hitachi.activity.manager.remote;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import com.arcsoft.hitachi.liveviewer.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class InputListParser
{
    /**
     * One input from the list; every field is the raw text of its XML tag and stays null when the
     * tag is absent or empty.
     */
    public static class InputInfo implements Parcelable
    {
        public String id;               // inputID
        public String number;           // inputNumber
        public String icon;             // inputIcon
        public String name;             // input name
        public String customname;       // input custom name
        public String command;          // inputCommand

        /**
         * Equal only when all six fields match, customname included, so renaming an input makes it
         * unequal to its old copy.
         */
        @Override
        public boolean equals(Object o)
        {
        	if(o instanceof InputInfo)
        	{
        		InputInfo newinfo = (InputInfo)o;
        		if(newinfo.id.equals(this.id) &&
        		   newinfo.number.equals(this.number) &&
        		   newinfo.icon.equals(this.icon) &&
        		   newinfo.name.equals(this.name) &&
        		   newinfo.customname.equals(this.customname) &&
        		   newinfo.command.equals(this.command))
        		{
        			return true;
        		}
        		else
        		{
        			return false;
        	    }
        	}
        	
        	return false;
        }
        
        /**
         * Folds the same six fields as equals with multiplier 37, so equal inputs hash alike; for
         * field hashes a to f the result is ((((a*37+b)*37+c)*37+d)*37+e)*37+f with int overflow
         * wrapping.
         */
        @Override
        public int hashCode()
        {
        	int hCode = id.hashCode();
        	hCode = hCode * 37 + number.hashCode();
        	hCode = hCode * 37 + icon.hashCode();
        	hCode = hCode * 37 + name.hashCode();
        	hCode = hCode * 37 + customname.hashCode();
        	hCode = hCode * 37 + command.hashCode();
        	
        	return hCode;
        }

        @Override
        public String toString()
        {
        	return "INPUT[" + id + "]: " + number + ", " + icon + ", " + name + ", " + customname + ", " + command;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Field order must match the private Parcel constructor, which reads in the same sequence;
         * adding a field means changing both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(id);
            dest.writeString(number);
            dest.writeString(icon);
            dest.writeString(name);
            dest.writeString(customname);
            dest.writeString(command);
        }

        public static final Parcelable.Creator<InputInfo> CREATOR = new Parcelable.Creator<InputInfo>() {
            @Override
            public InputInfo createFromParcel(Parcel source)
            {
                return new InputInfo(source);
            }

            @Override
            public InputInfo[] newArray(int size)
            {
                return new InputInfo[size];
            }
        };

        public InputInfo()
        {
        }

        private InputInfo(Parcel source)
        {
            id = source.readString();
            number = source.readString();
            icon = source.readString();
            name = source.readString();
            customname = source.readString();
            command = source.readString();
        }
    }

	/**
	 * One projector's header values plus its inputs in document order.
	 */
	public static class PJInfo
	{
		public ArrayList<InputInfo> input = new ArrayList<InputInfo>();
	    public String id;               // PJINFO_ID
	    public String version;          // PJINFO_VERSION
	    public String inputnum;         // PJINFO_INPUTNUM

		/**
		 * ArrayList equality is order-sensitive and uses InputInfo.equals, so the same inputs in
		 * another order make the lists unequal.
		 */
		@Override
		public boolean equals(Object o)
		{
			if(o instanceof PJInfo)
			{
				PJInfo newinfo = (PJInfo)o;
				if(newinfo.id.equals(this.id) &&
				   newinfo.version.equals(this.version) &&
				   newinfo.inputnum.equals(this.inputnum) &&
				   newinfo.input.equals(this.input))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			
			return false;
		}
		
		@Override
		public int hashCode()
		{
			int hCode = this.id.hashCode();
			hCode = hCode * 37 + this.version.hashCode();
			hCode = hCode * 37 + this.inputnum.hashCode();
			hCode = hCode * 37 + this.input.hashCode();
			
			return hCode;
		}
	}

    public static final String URL = "/InputList.xml";
	/**
	 * Drawable resource ids for input-source icons; two slots hold 0 instead of a resource id.
	 */
	public static final int[] ICON_INPUT_SOURCE = 
	{
		R.drawable.remote_input_computer1,      // PC1
		R.drawable.remote_input_video1,         // VIDEO
		R.drawable.remote_input_s_video,        // S-VIDEO
		R.drawable.remote_input_hdmi1,          // HDMI
		R.drawable.remote_input_computer2,      // PC2
		R.drawable.remote_input_component,      // COMPONENT
		R.drawable.remote_input_usb_a,          // USB-A
		R.drawable.remote_input_computer3,      // PC3
		0,
		R.drawable.remote_input_dvi_d,          // DVI-D
		R.drawable.remote_input_video2,         // VIDEO2
		R.drawable.remote_input_lan,            // LAN
		R.drawable.remote_input_usb_b,          // USB-B
		R.drawable.remote_input_hdmi2,          // HDMI2
		R.drawable.remote_input_hdmi3,          // HDMI3
		0,
		R.drawable.remote_input_hdmi4,          // HDMI4
		R.drawable.remote_input_hdbaset,        // HDBaseT
		R.drawable.remote_input_sdi,            // SDI
		R.drawable.remote_input_displayport     // DisplayPort
	};	
	
    /**
     * Reads one document as UTF-8; tags not listed are ignored, and parser or I/O errors propagate
     * to the caller. There is no object to fill until a PJINFO start tag is seen, so that tag must
     * precede the header and input tags.
     */
    public static PJInfo parseXML(InputStream is) throws Exception
    {
        PJInfo pjinfo = null;
        InputInfo input = null;

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch(eventType)
            {
                case XmlPullParser.START_TAG:
                {
                    if(parser.getName().equals("PJINFO"))
                    {
                        // A later PJINFO start tag would begin a fresh object, dropping what was
                        // read before.
                        pjinfo = new PJInfo();
                    }
                    else if(parser.getName().equals("PJINFO_ID"))
                    {
                        // Steps from the start tag to its text so getText returns the content; an
                        // empty element steps to its end tag instead, leaving the field null.
                        parser.next();
                        pjinfo.id = parser.getText();
                    }
                    else if(parser.getName().equals("PJINFO_VERSION"))
                    {
                        parser.next();
                        pjinfo.version = parser.getText();
                    }
                    else if(parser.getName().equals("PJINFO_INPUTNUM"))
                    {
                        parser.next();
                        pjinfo.inputnum = parser.getText();
                    }
                    else if(parser.getName().equals("INPUT_LIST"))
                    {
                        // container tag only, the entries are read per "input"
                    }
                    else if(parser.getName().equals("input"))
                    {
                        // The input* tags that follow fill this object until the matching end tag
                        // adds it to the list.
                        input = new InputInfo();
                    }
                    else if(parser.getName().equals("inputID"))
                    {
                        parser.next();
                        input.id = parser.getText();
                    }
                    else if(parser.getName().equals("inputNumber"))
                    {
                        parser.next();
                        input.number = parser.getText();
                    }
                    else if(parser.getName().equals("inputIcon"))
                    {
                        parser.next();
                        input.icon = parser.getText();
                    }
                    else if(parser.getName().equals("inputName"))
                    {
                        parser.next();
                        input.name = parser.getText();
                    }
                    else if(parser.getName().equals("inputCustomName"))
                    {
                        parser.next();
                        input.customname = parser.getText();
                    }
                    else if(parser.getName().equals("inputCommand"))
                    {
                        parser.next();
                        input.command = parser.getText();
                    }

                    break;
                }
                case XmlPullParser.END_TAG:
                {
                    if(parser.getName().equals("input"))
                    {
                        pjinfo.input.add(input);

                        input = null;
                    }

                    break;
                }

                default:
                	break;
            }
            
            // After a leaf tag has already stepped to its text, this lands on that leaf's end tag,
            // which the END_TAG case ignores unless it is input.
            eventType = parser.next();
        }

        return pjinfo;
    }

    /**
     * Writes the tag layout parseXML reads, plus a format attribute on the root that parseXML
     * ignores, and declares UTF-8 with standalone true. Serializer failures propagate, and inputs
     * are written in list order so reading back keeps that order.
     */
    public static void save(PJInfo inputlist, OutputStream os) throws Exception
    {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(os, "UTF-8");
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "PJINFO");
        serializer.attribute(null, "format", "iMX");

        serializer.startTag(null, "PJINFO_ID");
        serializer.text(inputlist.id);
        serializer.endTag(null, "PJINFO_ID");

        serializer.startTag(null, "PJINFO_VERSION");
        serializer.text(inputlist.version);
        serializer.endTag(null, "PJINFO_VERSION");

        serializer.startTag(null, "PJINFO_INPUTNUM");
        serializer.text(inputlist.inputnum);
        serializer.endTag(null, "PJINFO_INPUTNUM");

        serializer.startTag(null, "INPUT_LIST");
        for(InputInfo info : inputlist.input)
        {
            serializer.startTag(null, "input");

            serializer.startTag(null, "inputID");
            serializer.text(info.id);
            serializer.endTag(null, "inputID");

            serializer.startTag(null, "inputNumber");
            serializer.text(info.number);
            serializer.endTag(null, "inputNumber");

            serializer.startTag(null, "inputIcon");
            serializer.text(info.icon);
            serializer.endTag(null, "inputIcon");

            serializer.startTag(null, "inputName");
            serializer.text(info.name);
            serializer.endTag(null, "inputName");

            serializer.startTag(null, "inputCustomName");
            serializer.text(info.customname);
            serializer.endTag(null, "inputCustomName");

            serializer.startTag(null, "inputCommand");
            serializer.text(info.command);
            serializer.endTag(null, "inputCommand");

            serializer.endTag(null, "input");
        }

        serializer.endTag(null, "INPUT_LIST");
        serializer.endTag(null, "PJINFO");
        serializer.endDocument();

        // Closing here also closes the caller's stream, so it must not be written to afterwards.
        os.flush();
        os.close();
    }
}
