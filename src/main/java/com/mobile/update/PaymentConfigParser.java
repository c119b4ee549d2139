/*
 * Reads a payment configuration XML document from a byte array into fields. The fields are a
 * config version, two public keys (each with a version, a one-line form and n and e byte arrays
 * decoded by ByteCodec), a bind card count, a balance flag, lists of payment methods and secure
 * questions, and a server timeout. parseXml walks the start tags in document order and remembers
 * the last section element, so the shared child names oneline, n, e and item go to the right
 * field. The getters return the parsed values; before parseXml runs they give null or zero.
 */
package com.mobile.update;

import com.android.dazhihui.util.Functions;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;


public class PaymentConfigParser
{

    private String configVersion;
    private String frontPubKeyVersion;
    private byte frontPubKeyN[];
    private byte frontPubKeyE[];
    private String frontPubKeyOneline;
    private String upopPubKeyVersion;
    private byte upopPubKeyN[];
    private byte upopPubKeyE[];
    private String upopPubKeyOneline;
    private byte bindCardCount;
    private Vector paymentMethods;
    private String allowBalance;
    private Vector secureQuestions;
    private long serverTimeout;

    public PaymentConfigParser()
    {
    }

    public String getConfigVersion()
    {
        return configVersion;
    }

    public void parseXml(byte data[])
    {
        // name of the enclosing element whose children are being read
        String section = "";
        InputStream inputStream = null;
        try
        {
            inputStream = new ByteArrayInputStream(data);
            XmlPullParser xmlpullparser = Xml.newPullParser();
            xmlpullparser.setInput(inputStream, "UTF-8");
            // In XmlPullParser, event 1 is END_DOCUMENT and 2 is START_TAG; only start tags are
            // handled, and nextText consumes an element's text up to its end tag.
            for(int eventType = xmlpullparser.getEventType(); eventType != 1; eventType = xmlpullparser.next())
            {
                switch(eventType)
                {
                default:
                    break;

                case 2:
                    String s = xmlpullparser.getName();
                    // Tag names compare case-insensitively, but section compares exactly against
                    // the literals set here, so "frontPubKey" and "upopPubkey" must match in case.
                    if(s.equalsIgnoreCase("config"))
                    {
                        configVersion = xmlpullparser.getAttributeValue(null, "version");
                        break;
                    }
                    if(s.equalsIgnoreCase("frontPubKey"))
                    {
                        frontPubKeyVersion = xmlpullparser.getAttributeValue(null, "version");
                        // section is never reset on end tags, so a oneline, n or e that appears
                        // after this element closes still goes to the front key until another
                        // section starts.
                        section = "frontPubKey";
                        break;
                    }
                    if(s.equalsIgnoreCase("upopPubkey"))
                    {
                        upopPubKeyVersion = xmlpullparser.getAttributeValue(null, "version");
                        section = "upopPubkey";
                        break;
                    }
                    if(s.equalsIgnoreCase("oneline"))
                    {
                        // When neither key section is current, the text is not read and the parser
                        // steps over it as ordinary events.
                        if("frontPubKey".equals(section))
                            frontPubKeyOneline = xmlpullparser.nextText();
                        else
                        if("upopPubkey".equals(section))
                            upopPubKeyOneline = xmlpullparser.nextText();
                        break;
                    }
                    if(s.equalsIgnoreCase("n"))
                    {
                        if("frontPubKey".equals(section))
                            frontPubKeyN = ByteCodec.decode(xmlpullparser.nextText());
                        else
                        if("upopPubkey".equals(section))
                            upopPubKeyN = ByteCodec.decode(xmlpullparser.nextText());
                        break;
                    }
                    if(s.equalsIgnoreCase("e"))
                    {
                        if("frontPubKey".equals(section))
                            frontPubKeyE = ByteCodec.decode(xmlpullparser.nextText());
                        else
                        if("upopPubkey".equals(section))
                            upopPubKeyE = ByteCodec.decode(xmlpullparser.nextText());
                        break;
                    }
                    if(s.equalsIgnoreCase("bindCardCount"))
                    {
                        // new Byte parses decimal text, so a value outside -128 to 127 or
                        // non-numeric text throws NumberFormatException, which ends parsing and
                        // leaves any later fields unset.
                        bindCardCount = (new Byte(xmlpullparser.nextText())).byteValue();
                        break;
                    }
                    if(s.equalsIgnoreCase("allowBalance"))
                    {
                        allowBalance = xmlpullparser.nextText();
                        break;
                    }
                    if(s.equalsIgnoreCase("paymentMethod"))
                    {
                        // Each paymentMethod element starts a new Vector, so a repeated section
                        // discards the items collected before it.
                        paymentMethods = new Vector();
                        section = "paymentMethod";
                        break;
                    }
                    if(s.equalsIgnoreCase("secureQuestion"))
                    {
                        secureQuestions = new Vector();
                        section = "secureQuestion";
                        break;
                    }
                    if(s.equalsIgnoreCase("item"))
                    {
                        if("paymentMethod".equals(section))
                        {
                            if(paymentMethods != null)
                                paymentMethods.add(xmlpullparser.nextText());
                        } else
                        if("secureQuestion".equals(section) && secureQuestions != null)
                            secureQuestions.add(xmlpullparser.nextText());
                        break;
                    }
                    if(s.equalsIgnoreCase("serverTimeout"))
                        serverTimeout = (new Long(xmlpullparser.nextText())).longValue();
                    break;
                }
            }
        }
        catch(Exception exception)
        {
            Functions.printException(exception);
        }
        finally
        {
            try
            {
                // Errors from closing are ignored.
                if(inputStream != null)
                    inputStream.close();
            }
            catch(Exception exception1) { }
        }
    }

    public String getFrontPubKeyVersion()
    {
        return frontPubKeyVersion;
    }

    public byte getBindCardCount()
    {
        return bindCardCount;
    }

    /**
     * Returns the field's own array, so writes by the caller change the parser's value.
     */
    public byte[] getFrontPubKeyN()
    {
        return frontPubKeyN;
    }

    public byte[] getFrontPubKeyE()
    {
        return frontPubKeyE;
    }

    public byte[] getUpopPubKeyN()
    {
        return upopPubKeyN;
    }

    public byte[] getUpopPubKeyE()
    {
        return upopPubKeyE;
    }

    /**
     * Null until a secureQuestion element is seen; after that it holds the item texts in document
     * order.
     */
    public Vector getSecureQuestions()
    {
        return secureQuestions;
    }
}
