package org.apache.syncope.common.types;

/**
 * The type of the values of an attribute schema.
 */
public enum AttributeSchemaType {

    String(false),
    Long(true),
    Double(true),
    Boolean(false),
    Date(true),
    Enum(false),
    Encrypted(false),
    Binary(false);

    private final boolean conversionPatternNeeded;

    AttributeSchemaType(final boolean conversionPatternNeeded) {
        this.conversionPatternNeeded = conversionPatternNeeded;
    }

    /**
     * Whether values of this type are parsed and formatted through a conversion pattern.
     */
    public boolean isConversionPatternNeeded() {
        return conversionPatternNeeded;
    }
}
