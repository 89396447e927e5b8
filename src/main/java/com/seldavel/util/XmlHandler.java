/*
 * Rebuilds objects from XML written by Util4Xml.objectToXml during a SAX parse. Two stacks stay in
 * step: tmps holds the objects under construction and classTag the tag that created each one. Text
 * gathered in buffer is set, by reflection, on the same-named field of the top object when its
 * element closes. When an object's element closes, the object is popped into its parent. It is
 * appended if the parent is a List, or else set on the parent's field of that name. The root stays
 * at the bottom of the stack for getObject.
 */
package com.seldavel.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class XmlHandler extends DefaultHandler {
    private List<Object> tmps = new LinkedList<Object>();
    private List<String> classTag = new LinkedList<String>();
    private StringBuffer buffer = new StringBuffer();
    private String elementTag;

    public Object getObject() {
        // Gives null when no element with a class attribute or List tag was seen.
        return tmps == null || tmps.isEmpty() ? null : tmps.get(0);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        elementTag = qName;
        // Text from earlier elements is discarded, so only text directly before the next end tag
        // gets assigned.
        buffer.delete(0, buffer.length());
        // Matched case-insensitively, so "list" also starts a new ArrayList.
        if (qName.equalsIgnoreCase("List")) {
            List<Object> objects = new ArrayList<Object>();
            tmps.add(objects);
            classTag.add(qName);
        } else {
            String classString = attributes.getValue("class");
            if (classString != null) {
                try {
                    // Needs an accessible no-argument constructor. Any failure becomes a
                    // SAXException, which stops the parse and makes Util4Xml.xmlToObject return
                    // null.
                    Class clazz = Class.forName(classString);
                    Object object = clazz.newInstance();
                    tmps.add(object);
                    classTag.add(qName);
                } catch (Exception e) {
                    throw new SAXException(e);
                }
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Text counts as a scalar only when it closes the most recently opened element. Whitespace
        // between nested elements is skipped because the end tag differs from elementTag.
        if (buffer.length() > 0 && qName.equals(elementTag)) {
            String tmp = buffer.toString();
            Object fieldValue = null;
            // The value goes to the top object on the stack, which is the bean that contains this
            // field element.
            Field[] fields = tmps.get(tmps.size() - 1).getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                if (field.getName().equals(elementTag)) {
                    field.setAccessible(true);
                    Class<?> fieldClass = field.getType();
                    // int and Integer are matched exactly; the other types match by
                    // case-insensitive simple name, so double and Double both parse. A malformed
                    // number throws and ends the parse.
                    if (fieldClass.getSimpleName().toString().equals("int") || fieldClass.getSimpleName().toString().equals("Integer")) {
                        fieldValue = Integer.parseInt(tmp);
                    } else if (fieldClass.getSimpleName().toString().equalsIgnoreCase("String")) {
                        fieldValue = tmp;
                    } else if (fieldClass.getSimpleName().toString().equalsIgnoreCase("double")) {
                        fieldValue = Double.parseDouble(tmp);
                    } else if (fieldClass.getSimpleName().toString().equalsIgnoreCase("boolean")) {
                        fieldValue = Boolean.parseBoolean(tmp);
                    } else if (fieldClass.getSimpleName().toString().equalsIgnoreCase("long")) {
                        fieldValue = Long.parseLong(tmp);
                    } else if (fieldClass.getSimpleName().toString().equalsIgnoreCase("Date")) {
                        fieldValue = Util4Date.toTime(tmp);
                    } else if (fieldClass.getSimpleName().toString().equalsIgnoreCase("float")) {
                        fieldValue = Float.parseFloat(tmp);
                    } else if (fieldClass.getSimpleName().toString().equalsIgnoreCase("byte")) {
                        fieldValue = Byte.parseByte(tmp);
                    }
                    // For unlisted types such as short or char, fieldValue stays null and the
                    // field is unchanged.
                    if (fieldValue != null) {
                        try {
                            field.set(tmps.get(tmps.size() - 1), fieldValue);
                        } catch (Exception e) {
                            Util4Log.handleLog(e);
                        }
                    }
                    break;
                }
            }
            buffer.delete(0, buffer.length());
        }
        // Only an element that created an object pops it. The root is never popped because it has
        // no parent.
        if (classTag.get(classTag.size() - 1).equals(qName) && tmps.size() > 1) {
            Object parent = tmps.get(tmps.size() - 2);
            Object child = tmps.get(tmps.size() - 1);
            if (parent instanceof List) {
                ((List) parent).add(child);
            } else {
                Field[] fields = parent.getClass().getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    // The child is set on the parent field whose name equals the element tag,
                    // which objectToXml writes from the field name.
                    if (field.getName().equals(qName)) {
                        field.setAccessible(true);
                        try {
                            field.set(parent, child);
                            break;
                        } catch (Exception e) {
                            Util4Log.handleLog(e);
                        }
                    }
                }
            }
            tmps.remove(tmps.size() - 1);
            classTag.remove(classTag.size() - 1);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one element's text in several chunks, so each chunk is appended.
        buffer.append(new String(ch, start, length));
    }

}
