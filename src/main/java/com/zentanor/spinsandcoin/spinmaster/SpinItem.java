/*
 * Mutable record for one spin feed entry, filled by SpinActivity.
 */
package com.zentanor.spinsandcoin.spinmaster;

public class SpinItem {
    public String title;
    public String token;
    public String date;
    public String time;
    public String status;

}
