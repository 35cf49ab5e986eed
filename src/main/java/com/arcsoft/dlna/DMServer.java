/*
 * Declares an empty public class DMServer with no members.
 */
package com.arcsoft.dlna;

public class DMServer {
}
