/*
 * Two-value role that tells a start point from an end point.
 */
package no.welmevex.app

enum class NotOnRoadRole { START, END }
