/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves: only the members
 * that the app calls. A load with a placement id reports loaded, an empty id reports an error.
 */
package com.facebook.ads;

public interface Ad {
}
