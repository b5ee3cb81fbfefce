/*
 * Stand-in for the zxing scanner application's result handler (that application is not published
 * as a library): the type and display text of a parsed result, and up to four actions for it.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.obmeren.qrcode.ContactFields;

import java.util.ArrayList;
import java.util.List;

public final class ResultHandler {
    private final Activity activity;
    private final ParsedResult result;
    private final List<String> buttonTexts = new ArrayList<String>();
    private final List<Intent> intents = new ArrayList<Intent>();

    ResultHandler(Activity activity, ParsedResult result) {
        this.activity = activity;
        this.result = result;
        // Each type gets one action, except contacts, while zxing's separate handlers offer
        // several, such as sharing a link or adding a dialled number as a contact.
        switch (result.getType()) {
            case URI:
                addButton("Open browser", new Intent(Intent.ACTION_VIEW, Uri.parse(((URIParsedResult) result).getURI())));
                break;
            case TEL:
                addButton("Dial number", new Intent(Intent.ACTION_DIAL, Uri.parse(((TelParsedResult) result).getTelURI())));
                break;
            case EMAIL_ADDRESS:
                EmailAddressParsedResult email = (EmailAddressParsedResult) result;
                addButton("Send email", emailIntent(email.getTos()).putExtra(Intent.EXTRA_SUBJECT, email.getSubject())
                        .putExtra(Intent.EXTRA_TEXT, email.getBody()));
                break;
            case SMS:
                SMSParsedResult sms = (SMSParsedResult) result;
                addButton("Send SMS", new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(",", sms.getNumbers())))
                        .putExtra("sms_body", sms.getBody()));
                break;
            case GEO:
                addButton("Show map", new Intent(Intent.ACTION_VIEW, Uri.parse(((GeoParsedResult) result).getGeoURI())));
                break;
            case ADDRESSBOOK:
                addContactButtons((AddressBookParsedResult) result);
                break;
            default:
                addButton("Web search", new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, result.getDisplayResult()));
        }
    }

    /** Add contact, then dial, e-mail and map where the contact has a phone, e-mail or address. */
    private void addContactButtons(AddressBookParsedResult contact) {
        Intent insert = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        if (contact.getNames() != null) {
            insert.putExtra(ContactsContract.Intents.Insert.NAME, contact.getNames()[0]);
        }
        String[] phones = contact.getPhoneNumbers();
        String[] emails = contact.getEmails();
        for (int i = 0; phones != null && i < Math.min(phones.length, ContactFields.PHONES.length); i++) {
            insert.putExtra(ContactFields.PHONES[i], phones[i]);
        }
        for (int i = 0; emails != null && i < Math.min(emails.length, ContactFields.EMAILS.length); i++) {
            insert.putExtra(ContactFields.EMAILS[i], emails[i]);
        }
        if (contact.getAddresses() != null) {
            insert.putExtra(ContactsContract.Intents.Insert.POSTAL, contact.getAddresses()[0]);
        }
        insert.putExtra(ContactsContract.Intents.Insert.NOTES, contact.getNote());
        addButton("Add contact", insert);
        if (phones != null) {
            addButton("Dial number", new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones[0])));
        }
        if (emails != null) {
            addButton("Send email", emailIntent(emails));
        }
        if (contact.getAddresses() != null) {
            addButton("Show map", new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(contact.getAddresses()[0]))));
        }
    }

    private static Intent emailIntent(String[] to) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : TextUtils.join(",", to))));
    }

    private void addButton(String text, Intent intent) {
        buttonTexts.add(text);
        intents.add(intent);
    }

    public ParsedResultType getType() {
        return result.getType();
    }

    /** The parsed fields, one a line, joined by ';' as the screens split them. */
    public CharSequence getDisplayContents() {
        // Newlines become ';' here, while zxing's handler only strips carriage returns and keeps
        // the line breaks.
        return result.getDisplayResult().replace("\r", "").replace('\n', ';');
    }

    public int getButtonCount() {
        return buttonTexts.size();
    }

    public String getButtonText(int index) {
        return buttonTexts.get(index);
    }

    public void handleButtonPress(int index) {
        // The intent is started directly, so with no app to handle it startActivity throws
        // ActivityNotFoundException; zxing's handler catches that and shows a notice instead.
        activity.startActivity(intents.get(index));
    }
}
