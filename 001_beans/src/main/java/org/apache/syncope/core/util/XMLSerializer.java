/*
 * Converts objects to XML and back through one shared XStream instance, set up in the static block
 * before any call. Reading is opened to classes under the org.apache.syncope and
 * org.identityconnectors package trees, and ConnId Attribute objects pass through a converter that
 * writes each value with its class and rebuilds the attribute with AttributeBuilder.
 */
package org.apache.syncope.core.util;

import java.util.ArrayList;
import java.util.List;

import org.identityconnectors.framework.common.objects.Attribute;
import org.identityconnectors.framework.common.objects.AttributeBuilder;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Turns objects into XML and back, for the beans that store an object as a string.
 */
public final class XMLSerializer {

    private static final XStream XSTREAM = new XStream();

    static {
        // The double star also matches subpackages, so every class in those two trees may be
        // instantiated when reading.
        XSTREAM.allowTypesByWildcard(new String[] { "org.apache.syncope.**", "org.identityconnectors.**" });
        XSTREAM.registerConverter(new AttributeConverter());
    }

    /**
     * Writes a ConnId attribute as its name and values, and builds it again from them: its value list
     * cannot be filled by reflection.
     */
    private static class AttributeConverter implements Converter {

        @Override
        public boolean canConvert(final Class type) {
            // Matches Attribute and all its subtypes; a null type is never claimed.
            return type != null && Attribute.class.isAssignableFrom(type);
        }

        @Override
        public void marshal(final Object source, final HierarchicalStreamWriter writer,
                final MarshallingContext context) {
            Attribute attribute = (Attribute) source;
            writer.addAttribute("name", attribute.getName());
            // A null value list writes no value elements, so reading it back hands
            // AttributeBuilder an empty list.
            if (attribute.getValue() != null) {
                for (Object value : attribute.getValue()) {
                    writer.startNode("value");
                    // Each value records its own class alias, since the list has no declared
                    // element type to guide unmarshal.
                    writer.addAttribute("class", XSTREAM.getMapper().serializedClass(value.getClass()));
                    context.convertAnother(value);
                    writer.endNode();
                }
            }
        }

        @Override
        public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
            String name = reader.getAttribute("name");
            List<Object> values = new ArrayList<Object>();
            while (reader.hasMoreChildren()) {
                reader.moveDown();
                // The alias is mapped back to a class so the child element converts to the type it
                // was written from.
                values.add(context.convertAnother(null,
                        XSTREAM.getMapper().realClass(reader.getAttribute("class"))));
                reader.moveUp();
            }
            return AttributeBuilder.build(name, values);
        }
    }

    public static String serialize(final Object object) {
        return XSTREAM.toXML(object);
    }

    public static Object deserialize(final String serialized) {
        return XSTREAM.fromXML(serialized);
    }

    private XMLSerializer() {
    }
}
