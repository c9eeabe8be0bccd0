package org.apache.syncope.common.types;

/**
 * Internal attribute types that a mapping item or a notification recipient attribute refers to.
 */
public enum IntMappingType {

    UserId,
    Username,
    Password,
    UserSchema,
    UserDerivedSchema,
    UserVirtualSchema,
    RoleSchema,
    RoleDerivedSchema,
    RoleVirtualSchema,
    MembershipSchema,
    MembershipDerivedSchema,
    MembershipVirtualSchema

}
