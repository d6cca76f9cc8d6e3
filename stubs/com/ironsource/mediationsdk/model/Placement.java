/*
 * Stand-in for the ad network's placement; the library only passes it along.
 */
package com.ironsource.mediationsdk.model;

public class Placement {
}
