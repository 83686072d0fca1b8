package com.brirelin.movetheline;

/**
 * Joins the default settings with the GameTypes interface; it adds no members of its own.
 */
public abstract class BaseSettings extends DefaultSettings implements GameTypes {
}
