package com.garmerex.lib.event;

/**
 * Posted on the bus when a badge is earned, so the badge lists redraw
 */
public class BadgeAchievedEvent
{
}
