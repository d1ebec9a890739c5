/*
 * Mutable record of one coin entry's display strings and status.
 */
package com.zentanor.spinsandcoin.spinmaster;

public class CoinItem {
    public String title;
    public String token;
    public String date;
    public String time;
    public String status;

}
