/*
 * Declares one top-level integer constant, LUR_SIZE, set to 10.
 */
package com.dylanvann.fastimage

const val LUR_SIZE = 10
