/*
 * Parallel key arrays for up to three phones and three emails; entry i of PHONES pairs with entry
 * i of PHONE_TYPES, and the same holds for EMAILS and EMAIL_TYPES.
 */
package com.obmeren.qrcode;

public final class ContactFields {
    public static final String[] PHONES = {"phone", "secondary_phone", "tertiary_phone"};
    public static final String[] PHONE_TYPES = {"phone_type", "secondary_phone_type", "tertiary_phone_type"};
    public static final String[] EMAILS = {"email", "secondary_email", "tertiary_email"};
    public static final String[] EMAIL_TYPES = {"email_type", "secondary_email_type", "tertiary_email_type"};
}
