/*
 * Tests configuration schemas, attributes and values against a database opened once from the
 * security persistence unit and closed after the last test. They cover storing a configuration
 * that holds a normal value and a unique value, parsing and formatting each schema type, picking a
 * schema's validator, and the refusals the entity validators raise on persist. Example stores and
 * reads back, and Refusal.onPersist returns the refusal message.
 */
package org.apache.syncope.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.syncope.common.types.AttributeSchemaType;
import org.apache.syncope.common.types.CipherAlgorithm;
import org.apache.syncope.core.persistence.beans.AbstractAttrValue;
import org.apache.syncope.core.persistence.beans.AbstractNormalSchema;
import org.apache.syncope.core.persistence.beans.conf.CAttr;
import org.apache.syncope.core.persistence.beans.conf.CAttrUniqueValue;
import org.apache.syncope.core.persistence.beans.conf.CAttrValue;
import org.apache.syncope.core.persistence.beans.conf.CSchema;
import org.apache.syncope.core.persistence.beans.conf.SyncopeConf;
import org.apache.syncope.core.persistence.validation.attrvalue.AbstractValidator;
import org.apache.syncope.core.persistence.validation.attrvalue.BasicValidator;
import org.apache.syncope.core.persistence.validation.attrvalue.InvalidAttrValueException;
import org.apache.syncope.core.persistence.validation.attrvalue.ParsingValidationException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConfTest {

    private static EntityManagerFactory emf;

    @BeforeClass
    public static void open() {
        emf = Persistence.createEntityManagerFactory("security");
    }

    @AfterClass
    public static void close() {
        emf.close();
    }

    /**
     * Refuses every value; named by a schema's validatorClass.
     */
    public static class Refusing extends AbstractValidator {

        public Refusing(final AbstractNormalSchema schema) {
            super(schema);
        }

        @Override
        public void validate(final AbstractAttrValue value) {
            // The schema name in the message lets an assertion tell which validator refused, as in
            // 'refused by strict'.
            throw new InvalidAttrValueException("refused by " + schema.getName());
        }
    }

    /**
     * A null pattern leaves the type's default in force, as the Date case parsed with the full
     * default pattern shows.
     */
    private static CSchema schema(final String name, final AttributeSchemaType type, final String pattern) {
        CSchema schema = new CSchema();
        schema.setName(name);
        schema.setType(type);
        schema.setConversionPattern(pattern);
        return schema;
    }

    private static CAttr attr(final CSchema schema, final String value) throws ParsingValidationException {
        CAttr attr = new CAttr();
        attr.setSchema(schema);
        CAttrValue attrValue = new CAttrValue();
        // The schema decides which typed field is filled; text that does not parse throws
        // ParsingValidationException.
        attrValue.parseValue(schema, value);
        attr.addValue(attrValue);
        return attr;
    }

    private static String roundTrip(final AttributeSchemaType type, final String pattern, final String value)
            throws ParsingValidationException {
        // Builds a throwaway schema named s, parses the text and formats the first value back; the
        // name s appears in parse error messages.
        return attr(schema("s", type, pattern), value).getValues().get(0).getValueAsString();
    }

    @Test
    public void storesConfWithValuesAndUniqueValue() throws ParsingValidationException {
        CSchema size = schema("size", AttributeSchemaType.Double, null);
        CSchema id = schema("instance", AttributeSchemaType.String, null);
        id.setUniqueConstraint(true);
        // Both schemas are stored before the configuration whose attributes refer to them.
        Example.persist(emf, size, id);
        SyncopeConf conf = new SyncopeConf();
        CAttr sizeAttr = attr(size, "2.5");
        sizeAttr.setOwner(conf);
        conf.addAttr(sizeAttr);
        CAttr idAttr = new CAttr();
        idAttr.setSchema(id);
        idAttr.setOwner(conf);
        CAttrUniqueValue unique = new CAttrUniqueValue();
        unique.setAttribute(idAttr);
        // Set to the same instance as the attribute's schema, since AttrValueValidator compares
        // the two by identity.
        unique.setSchema(id);
        unique.parseValue(id, "node-1");
        idAttr.setUniqueValue(unique);
        conf.addAttr(idAttr);

        // Traced: size holds 2.5 and no unique value, giving 'size [2.5] null; '; instance holds
        // no plain values and the unique value node-1, giving 'instance [] node-1; '. The string
        // assumes the attributes come back in the order they were added.
        assertEquals("size [2.5] null; instance [] node-1; ", Example.store(emf, conf, read -> {
            StringBuilder result = new StringBuilder();
            for (CAttr attr : (Iterable<CAttr>) read.getAttrs()) {
                result.append(attr.getSchema().getName()).append(' ');
                result.append(attr.getValues().isEmpty() ? "[]"
                        : "[" + attr.getValues().get(0).getValueAsString() + "]");
                result.append(' ').append(attr.getUniqueValue() == null ? null
                        : ((CAttrUniqueValue) attr.getUniqueValue()).getValueAsString()).append("; ");
            }
            return result.toString();
        }));
    }

    @Test
    public void removesValueFromAttribute() throws ParsingValidationException {
        CAttr attr = attr(schema("r", AttributeSchemaType.String, null), "x");
        CAttrValue value = (CAttrValue) attr.getValues().get(0);
        assertTrue(attr.removeValue(value));
        // Removing a value also clears the value's link to its attribute.
        assertTrue(attr.getValues().isEmpty() && value.getAttribute() == null);
    }

    @Test
    public void parsesAndFormatsEachType() throws ParsingValidationException {
        assertEquals("1234", roundTrip(AttributeSchemaType.Long, null, "1234"));
        // Pattern #,##0 reads 1,234 as 1234 and writes the grouping comma back.
        assertEquals("1,234", roundTrip(AttributeSchemaType.Long, "#,##0", "1,234"));
        assertEquals("0.5", roundTrip(AttributeSchemaType.Double, null, "0.5"));
        assertEquals("true", roundTrip(AttributeSchemaType.Boolean, null, "true"));
        assertEquals("2026-12-24", roundTrip(AttributeSchemaType.Date, "yyyy-MM-dd", "2026-12-24"));
        // With no pattern the default date pattern applies: 2025-12-24 is 20446 days after the
        // epoch, plus 10 hours, giving 1766570400 seconds, or 1766570400000 ms at offset +0000.
        assertEquals(1766570400000L, ((java.util.Date) attr(schema("d", AttributeSchemaType.Date, null),
                "2025-12-24T10:00:00.000+0000").getValues().get(0).getValue()).getTime());
        assertEquals("AQID", roundTrip(AttributeSchemaType.Binary, null, "AQID"));
        CSchema encrypted = schema("e", AttributeSchemaType.Encrypted, null);
        encrypted.setSecretKey("key");
        encrypted.setCipherAlgorithm(CipherAlgorithm.AES);
        String aes = attr(encrypted, "secret").getValues().get(0).getValueAsString();
        // The six bytes of secret fit one 16-byte block, and 16 bytes encode to 24 Base64
        // characters, 22 plus the == padding; a different plaintext must give a different text.
        assertTrue(aes.matches("[A-Za-z0-9+/]{22}==") && !aes.equals(attr(encrypted, "other")
                .getValues().get(0).getValueAsString()));
        // Each bad text fails for its type; 24/12/2026 does not fit the default date pattern, and
        // every message names the schema s.
        for (String[] bad : new String[][] { { "Long", "x" }, { "Double", "1.x" }, { "Date", "24/12/2026" } }) {
            try {
                roundTrip(AttributeSchemaType.valueOf(bad[0]), null, bad[1]);
                fail(bad[0]);
            } catch (ParsingValidationException e) {
                assertEquals("While trying to parse '" + bad[1] + "' as s", e.getMessage());
            }
        }
    }

    @Test
    public void buildsNamedValidatorOrFallsBackToBasic() {
        CSchema schema = schema("v", AttributeSchemaType.String, null);
        schema.setValidatorClass(Refusing.class.getName());
        // A loadable validatorClass is instantiated; an unknown class name, or none at all, falls
        // back to BasicValidator.
        assertTrue(schema.getValidator() instanceof Refusing);
        CSchema missing = schema("m", AttributeSchemaType.String, null);
        missing.setValidatorClass("no.such.Validator");
        assertTrue(missing.getValidator() instanceof BasicValidator);
        assertTrue(schema("n", AttributeSchemaType.String, null).getValidator() instanceof BasicValidator);
    }

    @Test
    public void refusesBadValuesAndSchemasOnPersist() throws ParsingValidationException {
        CSchema color = schema("color", AttributeSchemaType.Enum, null);
        color.setEnumerationValues("red;green");
        CSchema strict = schema("strict", AttributeSchemaType.String, null);
        strict.setValidatorClass(Refusing.class.getName());
        // Stored first so the values below refer to persisted schemas.
        Example.persist(emf, color, strict);
        // blue is not among red and green, so BasicValidator's message passes through
        // AttrValueValidator unchanged.
        assertEquals("'blue' is not one of red;green",
                Refusal.onPersist(emf, attr(color, "blue").getValues().get(0)));
        assertEquals("refused by strict", Refusal.onPersist(emf, attr(strict, "x").getValues().get(0)));
        CAttrValue twoValues = (CAttrValue) attr(color, "red").getValues().get(0);
        // The parsed Enum value already holds a string; the long makes two set fields, which is
        // refused before any schema check.
        twoValues.setLongValue(1L);
        assertEquals("An attribute value must hold exactly one value", Refusal.onPersist(emf, twoValues));
        CAttrUniqueValue otherSchema = new CAttrUniqueValue();
        otherSchema.setAttribute(attr(color, "red"));
        // Its attribute's schema is color while it carries strict, so the identity check fails
        // first.
        otherSchema.setSchema(strict);
        otherSchema.setStringValue("red");
        assertEquals("A unique value must have its attribute's schema", Refusal.onPersist(emf, otherSchema));

        // Schema-level rules: e1 lacks enumeration values, e2 lacks a key and an algorithm, and e3
        // passes both type rules and fails only the multivalue unique rule.
        assertEquals("An Enum schema needs enumeration values",
                Refusal.onPersist(emf, schema("e1", AttributeSchemaType.Enum, null)));
        assertEquals("An Encrypted schema needs a secret key and a cipher algorithm",
                Refusal.onPersist(emf, schema("e2", AttributeSchemaType.Encrypted, null)));
        CSchema multiUnique = schema("e3", AttributeSchemaType.String, null);
        multiUnique.setMultivalue(true);
        multiUnique.setUniqueConstraint(true);
        assertEquals("A multivalue schema cannot have a unique constraint", Refusal.onPersist(emf, multiUnique));
    }
}
