/*
 * Converts plain objects to XML and back by reflection. objectToXml writes each object as an
 * element whose class attribute holds its fully qualified class name, with one child element per
 * non-static declared field. xmlToObject parses through SAX with XmlHandler, which uses that class
 * attribute to rebuild the objects. A top-level List is wrapped in a List element that XmlHandler
 * turns back into an ArrayList. format only re-indents XML text and does not parse it.
 */
package com.seldavel.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Util4Xml {

    /**
     * 将xml文件转换成object
     *
     * @param xml
     * @return
     */
    public static Object xmlToObject(String xml) {
        // The literal text "null" is rejected with the same exception as a null or empty argument.
        if (xml == null || xml.equals("null") || xml.equals("")) {
            throw new NullPointerException("xml is null");
        }
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        XmlHandler handler = new XmlHandler();
        try {
            SAXParser parser = parserFactory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            // 不解析外部实体
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            xmlReader.setContentHandler(handler);
            xmlReader.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // Parse errors are logged and give null rather than an exception. This includes
            // failing to create a class named in a class attribute.
            Util4Log.handleLog(e);
            return null;
        }
        // This is the root element's object, or null if no element had a class attribute or a List
        // tag.
        return handler.getObject();
    }


    /**
     * 将一个对象转换成xml格式的字符串
     *
     * @param object
     * @return
     */
    public static String objectToXml(Object object) {
        if (object == null) {
            throw new NullPointerException("object is null");
        }
        // For example, a p.Person with String name "A" and int age 3 becomes <Person
        // class='p.Person'><name>A</name><age>3</age></Person> after this declaration.
        StringBuffer xmlBuffer = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>");
        if (object instanceof List) {
            xmlBuffer.append("<List>");
            List<?> list = ((List) object);
            // Each element is tagged with its own simple class name; a null element throws
            // NullPointerException in addObjectToBuffer.
            for (Object obj : list) {
                addObjectToBuffer(xmlBuffer, obj, null);
            }
            xmlBuffer.append("</List>");
        } else {
            addObjectToBuffer(xmlBuffer, object, null);
        }
        return xmlBuffer.toString();
    }


    /**
     * 格式化xml
     *
     * @param xml
     */
    public static String format(String xml) {
        xml.trim();
        // Repeats until no double space remains, so any run of spaces shrinks to one.
        while (xml.contains("  ")) {
            xml = xml.replaceAll("  ", " ");
        }
        xml = xml.replaceAll("\r", "");
        xml = xml.replaceAll("\n", "");
        xml = xml.replaceAll("\t", "");
        // Drops whitespace next to tags so each tag can then go on its own line; spaces inside
        // element text stay.
        xml = xml.replaceAll("> <", "><");
        xml = xml.replaceAll("> ", ">");
        xml = xml.replaceAll(" <", "<");
        // For example, "<a><b>1</b></a>" becomes the lines "<a>", "<b>1</b>" and "</a>".
        xml = xml.replaceAll("><", ">\n<");
        String tmp;
        String space = "";
        BufferedReader br = new BufferedReader(new StringReader(xml));
        StringWriter sw = new StringWriter();
        try {
            while ((tmp = br.readLine()) != null) {
                // Declarations, and lines that both open and close an element, are written at the
                // current indent without changing it.
                if (tmp.startsWith("<?") || (!tmp.startsWith("</") && tmp.contains("</"))) {
                    sw.write(space + tmp + "\n");
                } else if (tmp.startsWith("</")) {
                    // A closing tag first steps the indent back by two spaces, never below zero,
                    // so "</a>" lines up with "<a>".
                    if (space.length() > 1) {
                        space = space.substring(0, space.length() - 2);
                    }
                    sw.write(space + tmp + "\n");
                } else {
                    if (tmp.equals("")) {
                        space += "  ";
                    } else {
                        // An opening tag is written and then deepens the indent by two spaces,
                        // which gives "<a>", "  <b>1</b>", "</a>".
                        sw.write(space + tmp + "\n");
                        space += "  ";
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sw.toString().trim();
    }

    /**
     * 将一个object对象加入到buffer中
     *
     * @param xmlBuffer
     * @param object
     * @param fieldNameLast 上一步的属性名字
     */
    private static void addObjectToBuffer(StringBuffer xmlBuffer, Object object, String fieldNameLast) {
        // The tag is the field name when nested and the simple class name at top level. The class
        // attribute always holds the full name that XmlHandler instantiates.
        String className = object.getClass().getSimpleName();
        if (fieldNameLast == null) {
            xmlBuffer.append("<").append(className).append(" class='").append(object.getClass().getName()).append("'>");
        } else {
            xmlBuffer.append("<").append(fieldNameLast).append(" class='").append(object.getClass().getName()).append("'>");
        }
        // getDeclaredFields covers only fields declared in the object's own class, not inherited
        // ones.
        Field[] fields = object.getClass().getDeclaredFields();
        String fieldName;
        for (int j = 0; j < fields.length; j++) {
            Field field = fields[j];
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            fieldName = field.getName();
            Object fieldValue = null;
            field.setAccessible(true);
            try {
                // Primitive fields come back boxed, so an int field matches the Integer test
                // below. If reading fails, the field is treated as null.
                fieldValue = field.get(object);
                field.setAccessible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fieldValue != null) {
                if (fieldValue instanceof Date) {
                    xmlBuffer.append("<").append(fieldName).append(">");
                    // Dates go through Util4Date.toTimeFormat, which XmlHandler reverses with
                    // Util4Date.toTime.
                    xmlBuffer.append(Util4Date.toTimeFormat((Date) fieldValue));
                    xmlBuffer.append("</").append(fieldName).append(">");
                } else if (fieldValue instanceof Integer || fieldValue instanceof Double || fieldValue instanceof Long
                        || fieldValue instanceof Boolean || fieldValue instanceof String
                        || fieldValue instanceof Byte || fieldValue instanceof Float) {
                    xmlBuffer.append("<").append(fieldName).append(">");
                    xmlBuffer.append(escapeXml(fieldValue.toString()));
                    xmlBuffer.append("</").append(fieldName).append(">");
                } else if (fieldValue instanceof List<?>) {
                    addListToBuffer(xmlBuffer, fieldValue, fieldName);
                } else {//如果是个JavaBean对象类型则调用该方法
                    // Any other type, such as a map or an array, is written as a nested bean named
                    // after the field, with its own class attribute.
                    addObjectToBuffer(xmlBuffer, fieldValue, fieldName);
                }
            } else {
                // A null field becomes an empty element, which XmlHandler leaves at the field's
                // default value.
                xmlBuffer.append("<").append(fieldName).append(">");
                xmlBuffer.append("</").append(fieldName).append(">");
            }
        }
        if (fieldNameLast == null) {
            xmlBuffer.append("</").append(className).append(">");
        } else {
            xmlBuffer.append("</").append(fieldNameLast).append(">");
        }

    }


    private static String escapeXml(String text) {
        // '&' is replaced first so the '&' of the entities made for '<' and '>' is not escaped
        // again; "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }


    /**
     * 将列表存入到xml中的，带有<fieldName></fieldName> 标签
     *
     * @param xmlBuffer
     * @param fieldvalue
     * @param fieldName
     */
    private static void addListToBuffer(StringBuffer xmlBuffer, Object fieldvalue, String fieldName) {
        if (fieldName == null) {
            String className = fieldvalue.getClass().getSimpleName();
            xmlBuffer.append("<").append(className).append(" class='").append(fieldvalue.getClass().getName()).append("'>");
        } else {
            // The list takes the field name as its tag, and the class attribute holds the list's
            // concrete class.
            xmlBuffer.append("<").append(fieldName).append(" class='").append(fieldvalue.getClass().getName()).append("'>");
        }
        List<?> v_list = (List<?>) fieldvalue;
        Object obj_in_list = null;
        for (int k = 0; k < v_list.size(); k++) {
            obj_in_list = v_list.get(k);
            // Each element is tagged with its simple class name. XmlHandler adds it to the list
            // when that element closes.
            addObjectToBuffer(xmlBuffer, obj_in_list, null);
        }
        xmlBuffer.append("</").append(fieldName).append(">");
    }
}
