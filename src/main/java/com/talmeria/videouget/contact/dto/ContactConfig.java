/*
 * Plain holder for two contact strings, both null until assigned.
 */
package com.talmeria.videouget.contact.dto;

public class ContactConfig {
    public String whatsapp;
    public String telegram;
}
