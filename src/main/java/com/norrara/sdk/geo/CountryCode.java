package com.norrara.sdk.geo;

/**
 * The geo endpoint's answer, such as {"cc": "DE"}.
 */
public class CountryCode {

    String cc;
}
