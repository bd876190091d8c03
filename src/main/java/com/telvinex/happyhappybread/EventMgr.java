/*
 * Declares an empty public class with no fields or methods.
 */
package com.telvinex.happyhappybread;

public class EventMgr {
}
