package com.talletia.smartlock.activity.AlarmContacts;

/** A contact of the phone's address book: name, number and the letter its list group sorts under. */
public class GroupMemberBean {
    public String name;
    public String phone;
    public String sortLetters;

    public GroupMemberBean(String name, String phone) {
        this.name = name;
        this.phone = phone;
        String first = name == null ? "" : name.trim();
        char c = first.isEmpty() ? '#' : Character.toUpperCase(first.charAt(0));
        this.sortLetters = c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getSortLetters() {
        return sortLetters;
    }
}
