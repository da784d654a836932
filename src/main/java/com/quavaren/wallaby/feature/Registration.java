package com.quavaren.wallaby.feature;

/**
 * The registration feature: users sign up and sign in through a registration API's client.
 */
public class Registration extends Feature {
}
