/*
 * Holds a message as a fixed name plus an Android Bundle of typed extras, with put methods that
 * return this so calls can chain. ActionType and EventType identify a message only by its name,
 * while the extras carry the payload.
 */
package za.co.selvevo.connect.itt.util;

import android.os.Bundle;
import android.os.Parcelable;

public abstract class BaseMessage
{

    /**
     * Created in the constructor for every message, so each getter and putter can use it without a
     * null check.
     */
    private Bundle extras;

    public final String name;
    String label;

    public BaseMessage(final String name)
    {
        super();
        this.extras = new Bundle();
        this.name = name;
    }

    /**
     * Not final, so Action can override it and still return the same instance for chaining.
     */
    public BaseMessage putString(final String key, final String value)
    {
        this.extras.putString(key, value);
        return this;
    }

    public BaseMessage putStringArray(final String key, final String[] value)
    {
        this.extras.putStringArray(key, value);
        return this;
    }

    public final String[] getStringArray(final String key)
    {
        return this.extras.getStringArray(key);
    }

    public final Parcelable[] getParcelableArray(final String key)
    {
        return this.extras.getParcelableArray(key);
    }

    /**
     * Bundle returns null for a missing key, whereas getBoolean falls back to false and getInt and
     * getLong fall back to the caller's default.
     */
    public final String getString(final String name)
    {
        return this.extras.getString(name);
    }

    public final boolean getBoolean(final String name)
    {
        return this.extras.getBoolean(name, false);
    }

    public final int getInt(final String name, final int defaultValue)
    {
        return this.extras.getInt(name, defaultValue);
    }

    public final long getLong(final String name, final long defaultValue)
    {
        return this.extras.getLong(name, defaultValue);
    }

    public final BaseMessage putBoolean(final String key, final boolean value)
    {
        this.extras.putBoolean(key, value);
        return this;
    }

    public final BaseMessage putInt(final String key, final int value)
    {
        this.extras.putInt(key, value);
        return this;
    }

    public final BaseMessage putParcelable(final String key, final Parcelable value)
    {
        this.extras.putParcelable(key, value);
        return this;
    }

    public final BaseMessage putParcelableArray(final String key, final Parcelable[] value)
    {
        this.extras.putParcelableArray(key, value);
        return this;
    }

    public final Parcelable getParcelable(final String key)
    {
        return this.extras.getParcelable(key);
    }

}
