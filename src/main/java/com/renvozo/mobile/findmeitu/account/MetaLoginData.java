package com.renvozo.mobile.findmeitu.account;

/**
 * Extra data of a login step.
 */
public class MetaLoginData {
}
