/*
 * Holds configuration values as public fields. The contact, video link and package-name fields
 * start with defaults, and the remaining string and two ints start as null or zero.
 */
package com.talmeria.videouget.config.dto;

public class BaseConfig {
    public String htdp;
    public String whatsapp = "+10000000000";
    public String telegram = "tg://resolve?domain=example_support";
    public String htd1 = "https://www.youtube.com/watch?v=svqUnuSngUE";
    public String htd2 = "https://www.youtube.com/watch?v=svqUnuSngUE";

    public String upn = "com.talmeria.videouget";

    public int ut;
    public int uv;


}
