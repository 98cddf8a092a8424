package za.co.selvevo.connect.itt.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

import za.co.selvevo.connect.rmbpb.R;

/**
 * A cache that holds strong references to a limited number of values. Each time
 * a value is accessed, it is moved to the head of a queue. When a value is
 * added to a full cache, the value at the end of that queue is evicted and may
 * become eligible for garbage collection.
 * 
 * <p>
 * Subclasses release evicted values in {@link #entryRemoved} and create
 * values on a cache miss in {@link #load}.
 * 
 * <p>
 * By default, the cache limits itself to 5 Megabytes of bitmaps, unless
 * the image_cache_size resource says otherwise.
 * 
 * <p>
 * This class is thread-safe. Performing multiple cache operations atomically
 * requires the caller to synchronize on the cache. <pre><code> synchronized
 * (cache) { if (cache.get(key) != null) { return cache.get(key); } return cache.put(key, value);
 * } </code></pre>
 * 
 * <p>
 * This class does not allow null to be used as a key. Likewise, a return value of
 * null indicates that there is no mapping for the requested key.
 */
public abstract class ImageCache
{
    private static final String TAG = ImageCache.class.getSimpleName();

    /**
     * Access order is on, so get and put move an entry to the end and iteration starts at the
     * least recently used entry. Changes made directly on this public map do not update size.
     */
    public final LinkedHashMap<String, Bitmap> cache =
            new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
    /**
     * Running total of sizeOf over all entries, in bytes. Read and written only while holding
     * this.
     */
    private int size;
    private int hitCount;
    private int missCount;

    /**
     * @return size of cache, in bytes.
     */
    private static int getCacheSize(final Context ctx)
    {
        // The default is 5 * 1024 * 1024 = 5,242,880 bytes. It applies when there is no context or
        // the resource lookup throws.
        int size = 5 * 1024 * 1024;
        if (ctx != null)
        {
            try
            {
                size = ctx.getResources().getInteger(R.integer.image_cache_size);
            }
            catch (final Throwable t)
            {
            }
        }
        return size;
    }

    /**
     * Returns the number of bytes in store, counting 4 bytes per pixel.
     */
    private static int rawSizeOf(final Bitmap bitmap)
    {
        int size = 0;
        if (bitmap != null)
        {
            // A 100 x 50 bitmap counts as 4 * 100 * 50 = 20,000 bytes, whatever its pixel config.
            // A null bitmap counts as 0.
            try
            {
                // size per pixel (ARGB) is 4 bytes.
                size = 4 * bitmap.getWidth() * bitmap.getHeight();
            }
            catch (final Throwable t)
            {
            }
        }
        return size;
    }

    /*
     * Always return 0 or greater.
     */
    private static int sizeOf(final Bitmap bitmap)
    {
        // Clamps a negative result, such as int overflow on a huge bitmap, so size is never
        // lowered by a negative amount.
        return Math.max(0, rawSizeOf(bitmap));
    }

    /**
     * Called when an entry is removed from the cache or a loaded value is
     * discarded.
     * 
     * <p>
     * The method is called without synchronization: other threads may access
     * the cache while this method is executing.
     * 
     * @param old
     * 
     */
    public abstract void entryRemoved(final Bitmap old);

    /**
     * @param key
     * @param context
     * @param bitmap
     * 
     * @return the previous Bitmap value for key, which could be retained in the
     *         cache, or expired out depending upon the number of entries.
     */
    public final Bitmap put(final String key, final Bitmap bitmap,
            final Context context)
    {
        if (key == null || bitmap == null)
        {
            throw new NullPointerException("key == null || value == null");
        }
        Bitmap previous;
        synchronized (this)
        {
            // Adds the new value, then subtracts any value it replaced, so size matches the map
            // either way.
            size += sizeOf(bitmap);
            previous = cache.put(key, bitmap);
            if (previous != null)
                size -= sizeOf(previous);
        }

        if (previous != null)
        {
            // Called outside the lock, as the entryRemoved contract states.
            entryRemoved(previous);
        }
        // The limit is read again on every put. A null context gives the 5 MiB default.
        trimToSize(getCacheSize(context));
        return previous;
    }

    /**
     * @param path
     * @param base
     * @return the loaded bitmap, or null.
     */
    public abstract Bitmap load(final String path, final String base);

    /**
     * @param key
     * @param context
     * @param base
     * @return the cached or freshly loaded bitmap, or null.
     */
    public final Bitmap loadBitmap(final String key, final Context context, final String base)
    {
        // Null, empty or whitespace-only keys return null without counting a hit or a miss.
        if (key == null || key.matches("\\s*"))
            return null;
        Bitmap v;
        synchronized (this)
        {
            v = cache.get(key);
            if (v != null)
            {
                ++hitCount;
                return v;
            }
            ++missCount;
        }

        // Loading runs unlocked, so another thread may put this key in the meantime.
        final Bitmap createdV = load(key, base);

        if (createdV == null)
        {
            return null;
        }

        final Bitmap previouslyMappedV;

        synchronized (this)
        {
            // If a value arrived during the load, it stays and the loaded bitmap goes to
            // entryRemoved. Size only grows when the loaded bitmap is kept.
            previouslyMappedV = cache.put(key, createdV);
            if (previouslyMappedV != null)
            {
                // There was a conflict so undo that last put.
                cache.put(key, previouslyMappedV);
            }
            else
            {
                size += sizeOf(createdV);
            }
        }

        if (previouslyMappedV != null)
        {
            entryRemoved(createdV);
        }
        else
        {
            // Trims only when an entry was actually added.
            trimToSize(getCacheSize(context));
        }

        return previouslyMappedV != null ? previouslyMappedV : createdV;
    }

    /**
     * Remove the eldest entries until the total of remaining entries is at or
     * below the requested size.
     * 
     * @param maxSize
     *            the maximum size of the cache before returning. May be -1 to
     *            evict even 0-sized elements.
     */
    private void trimToSize(final int maxSize)
    {
        while (true)
        {
            String key;
            Bitmap value;
            synchronized (this)
            {
                // A negative total, or a non-zero total with no entries, means size no longer
                // matches the entries.
                if (size < 0 || (cache.isEmpty() && size != 0))
                {
                    throw new IllegalStateException(
                            getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                }

                // Stops at or below the limit. An empty cache always stops.
                if (size <= maxSize || cache.isEmpty())
                {
                    break;
                }

                // The first entry in access order is the least recently used one.
                final Map.Entry<String, Bitmap> toEvict = cache.entrySet().iterator().next();
                key = toEvict.getKey();
                value = toEvict.getValue();
                cache.remove(key);
                size -= sizeOf(value);
            }

            // Each evicted value goes to entryRemoved outside the lock, one per loop pass.
            entryRemoved(value);
        }
    }

    /**
     * Removes the entry for key if present.
     * 
     * @param key
     *            the key.
     * 
     * @return the previous value mapped by key.
     */
    public final Bitmap remove(final String key)
    {
        // A null key throws here, whereas loadBitmap returns null for one.
        if (key == null)
        {
            throw new NullPointerException("key == null");
        }

        Bitmap previous;
        synchronized (this)
        {
            previous = cache.remove(key);
            if (previous != null)
            {
                size -= sizeOf(previous);
            }
        }

        if (previous != null)
        {
            entryRemoved(previous);
        }

        return previous;
    }

    @Override
    public final synchronized String toString()
    {
        final int accesses = hitCount + missCount;
        // Integer percentage: 3 hits out of 8 accesses gives 300 / 8 = 37. It is 0 before any
        // access.
        final int hitPercent = accesses != 0 ?
                (100 * hitCount / accesses) :
                0;

        return String.format("ImageCache [hits=%d,misses=%d,hitRate=%d%%]",
                hitCount,
                missCount,
                hitPercent);
    }

}
