/*
 * Sorts alerts into six date sections by their effective timestamp, and drops alerts the user has
 * deleted. groupAndSortAlerts first finds several local-midnight boundaries: today, tomorrow, this
 * week's Monday, the first of the month and the first of the year. It then tests each alert
 * against them from newest to oldest and appends it to the first section it passes, so order
 * within a section follows the input. removeDeleted then strips out, in place, each alert whose id
 * is a key in the "deleted_alerts" preferences.
 */
package com.garmerex.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmerex.alerts.model.Alert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AlertFeedController {

    /**
     * Each bit is a distinct power of two no higher than 0x20, so it stays clear of the header and
     * footer flags the feed adapter ORs into view types.
     */
    public enum DateGroup {

        TYPE_TODAY(0x1, "_FEED_SECTION_TODAY_TITLE"),
        TYPE_THIS_WEEK(0x2, "_FEED_SECTION_WEEK_TITLE"),
        TYPE_THIS_MONTH(0x4, "_FEED_SECTION_THISMONTH_TITLE"),
        TYPE_THIS_YEAR(0x8, "_FEED_SECTION_THISYEAR_TITLE"),
        TYPE_OLDER(0x10, "_FEED_SECTION_OLDER_TITLE"),
        TYPE_FUTURE(0x20, "_FEED_SECTION_FUTURE_TITLE")
        ;

        private String label;
        private int bitValue;


        public int getBitValue(){
            return bitValue;
        }

        public String getLabel(){
            return label;
        }

        private DateGroup(int bitValue, String label){
            this.bitValue = bitValue;
            this.label = label;
        }

        /**
         * Only an exact match counts: a value that also carries header or footer bits, such as
         * 0x20001, returns null, as does an unknown value.
         */
        public static DateGroup getGroupByBit(int value){
            for(DateGroup dg : DateGroup.values()){
                if(dg.getBitValue() == value){
                    return dg;
                }
            }
            return null;
        }
    }

    public static HashMap<DateGroup, List<Alert>> groupAndSortAlerts(List<Alert> alerts){

        // A LinkedHashMap keeps insertion order, so sections come out as future, today, week,
        // month, year, older, and every section is present even when it is empty.
        HashMap<DateGroup, List<Alert>> hierarchy = new LinkedHashMap<>();

        hierarchy.put(DateGroup.TYPE_FUTURE, new ArrayList<Alert>());
        hierarchy.put(DateGroup.TYPE_TODAY, new ArrayList<Alert>());
        hierarchy.put(DateGroup.TYPE_THIS_WEEK, new ArrayList<Alert>());
        hierarchy.put(DateGroup.TYPE_THIS_MONTH, new ArrayList<Alert>());
        hierarchy.put(DateGroup.TYPE_THIS_YEAR, new ArrayList<Alert>());
        hierarchy.put(DateGroup.TYPE_OLDER, new ArrayList<Alert>());

        // ZZ parses a numeric offset such as +0100; text that fails to parse leaves date null, and
        // that alert is filed as older.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");

        Calendar target = Calendar.getInstance();
        // target starts as now and is read for weekday, day of month and day of year below, before
        // the loop reuses it for each alert, so those reads must stay above the loop.
        Calendar today = (Calendar) target.clone();
        // Setting the hour, minute, second and millisecond to zero leaves local midnight of today,
        // even on a day when the clocks change.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        Calendar startOfWeek = (Calendar) today.clone();
        //calculate number of days after the most recent Monday
        int daysFromMonday = (target.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        startOfWeek.add(Calendar.DAY_OF_MONTH, -daysFromMonday);

        Calendar startOfMonth = (Calendar) today.clone();
        //calculate dif between target and first of month
        int daysFromBeginningOfMonth = (1 - target.get(Calendar.DAY_OF_MONTH));
        startOfMonth.add(Calendar.DAY_OF_MONTH, daysFromBeginningOfMonth);

        Calendar startOfYear = (Calendar) today.clone();
        //calculate dif between target and beginning of the year
        int daysFromBeginningOfYear = (1 - target.get(Calendar.DAY_OF_YEAR));
        startOfYear.add(Calendar.DAY_OF_MONTH, daysFromBeginningOfYear);

        for(Alert alert : alerts){

            Date date = null;

            try {
                if(alert != null && alert.getTimestamps().getEffective() != null)
                    date = format.parse(alert.getTimestamps().getEffective());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(date == null){
                hierarchy.get(DateGroup.TYPE_OLDER).add(alert);
            }else {
                // after() is strict, so a timestamp exactly on a boundary drops to the section
                // below. On a Monday startOfWeek equals today, so the week section stays empty.
                target.setTimeInMillis(date.getTime());
                //future
                if(target.after(tomorrow)){
                    hierarchy.get(DateGroup.TYPE_FUTURE).add(alert);
                //today
                }else if(target.after(today)){
                    hierarchy.get(DateGroup.TYPE_TODAY).add(alert);
                //week
                }else if(target.after(startOfWeek)){
                    hierarchy.get(DateGroup.TYPE_THIS_WEEK).add(alert);
                //month
                }else if(target.after(startOfMonth)){
                    hierarchy.get(DateGroup.TYPE_THIS_MONTH).add(alert);
                //Year
                }else if(target.after(startOfYear)){
                    hierarchy.get(DateGroup.TYPE_THIS_YEAR).add(alert);
                //Older
                }else{
                    hierarchy.get(DateGroup.TYPE_OLDER).add(alert);
                }
            }

        }

        return hierarchy;
    }

    public static HashMap<DateGroup, List<Alert>> removeDeleted(Context context, HashMap<DateGroup, List<Alert>> hierarchy){
        SharedPreferences prefs = context.getSharedPreferences("deleted_alerts", Context.MODE_PRIVATE);
        for(DateGroup group : hierarchy.keySet()){
            // Matches are overwritten with null rather than removed, so the indexes don't shift
            // under the loop. A single removeAll then clears every null, including null alerts
            // filed as older.
            for(int i = 0; i < hierarchy.get(group).size(); i++){
                if(hierarchy.get(group).get(i) != null && prefs.contains(hierarchy.get(group).get(i).getId())) {
                    hierarchy.get(group).set(i, null);
                }
            }
            hierarchy.get(group).removeAll(Collections.singleton(null));
        }
        return hierarchy;
    }

}
