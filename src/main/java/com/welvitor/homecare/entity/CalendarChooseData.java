package com.welvitor.homecare.entity;

/** One day in the calendar chooser: the date (yyyyMMdd), its month title, its day label and whether it heads a month. */
public class CalendarChooseData {
    private String date, dateTitle, dateDay;
    private boolean head;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getDateTitle() { return dateTitle; }
    public void setDateTitle(String dateTitle) { this.dateTitle = dateTitle; }
    public String getDateDay() { return dateDay; }
    public void setDateDay(String dateDay) { this.dateDay = dateDay; }
    public boolean isHead() { return head; }
    public void setHead(boolean head) { this.head = head; }
}
