/*
 * Parses hazard metadata JSON, holding categories, events and feeds, into a HazardsMeta and keeps
 * it in one lazily created shared instance. The Gson built in the constructor has adapters for
 * image property lists and LocaleString values. The string and Uri overloads of initialise both
 * feed the stream overload, which replaces the held meta. The lookup methods then scan the held
 * lists linearly. getDefaultEvents turns the events flagged as default into Event objects, or
 * falls back to every known event when the metadata lists none.
 */
package com.garmerex.lib.manager;

import android.graphics.Color;
import android.net.Uri;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.data.Event;
import com.garmerex.alerts.data.LocaleString;
import com.garmerex.alerts.lib.adapter.LocaleStringGsonAdapter;
import com.garmerex.alerts.lib.manager.EventManager;
import com.garmerex.storm.ui.lib.migration.LegacyImageViewProcessor;
import com.garmerex.storm.ui.model.property.ImageProperty;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Data;

public class MetaManager
{
    /**
     * Feed codes of the kind getMetaFeedForCode compares, case-sensitively, against each MetaFeed
     * identifier.
     */
    public static final String MI5_FEED = "UKTerror";
    public static final String ENVIRONMENT_AGENCY_FEED = "EnvAgency";
    public static final String MET_OFFICE_FEED = "Met";

    /**
     * Holds the single instance as an Object, and also serves as the lock monitor in getInstance.
     */
    private static final AtomicReference<Object> INSTANCE = new AtomicReference<>();

    /**
     * Replaced as a whole by each initialise call, and never left null by this class.
     */
    protected HazardsMeta meta;
    protected Gson gson;

    public MetaManager()
    {
        // Starts empty so that lookups work, returning nothing, before any initialise call.
        meta = new HazardsMeta();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // The anonymous TypeToken subclass captures the full generic type, so this adapter applies
        // to fields declared exactly as ArrayList of ImageProperty, such as the icon fields below.
        gsonBuilder.registerTypeAdapter(new TypeToken<ArrayList<ImageProperty>>()
        {
        }.getType(), new LegacyImageViewProcessor());
        gsonBuilder.registerTypeAdapter(LocaleString.class, new LocaleStringGsonAdapter());
        gson = gsonBuilder.create();
    }

    /**
     * Get the singleton instance of this object
     *
     * @return Instance of the MetaManager object
     */
    public static MetaManager getInstance()
    {
        Object current = INSTANCE.get();

        // Lazily create the instance, checking again under the lock
        if (current == null) {
            synchronized (INSTANCE) {
                // Reads the reference again under the lock so that two threads that both saw null
                // create only one instance.
                current = INSTANCE.get();
                if (current == null) {
                    current = new MetaManager();
                    INSTANCE.set(current);
                }
            }
        }
        return (MetaManager) (current == INSTANCE ? null : current);
    }

    /**
     * Get the Meta object which containing the various hazard meta data
     *
     * @return The meta object
     */
    public HazardsMeta getMeta() {
        return this.meta;
    }

    public Gson getGson() {
        return this.gson;
    }

    /**
     * Initialise the Meta manager from a string
     *
     * @param json The string representation of the json object
     */
    public void initialise(String json) {
        // Encodes as UTF-8 to match the decoding the stream overload uses.
        initialise(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Initialise the Meta manager from a file
     *
     * @param uri The uri of the file: a file Uri or a plain path
     */
    public void initialise(Uri uri) {
        try {
            // If the file is missing, the stack trace is printed and the current meta is kept
            // unchanged.
            initialise(new FileInputStream(new File(uri.getPath())));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialise the Meta manager from an input stream
     *
     * @param is The input stream of json, closed once read
     */
    public void initialise(InputStream is) {
        Gson gson = getGson();

        HazardsMeta meta = null;
        // Try-with-resources closes the reader and with it the underlying stream, even when
        // parsing fails.
        try (InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            // Gson returns null for an empty stream. Malformed JSON raises Gson's unchecked
            // exceptions, which the IOException catch does not handle, so they reach the caller
            // and this.meta stays as it was.
            meta = gson.fromJson(reader, HazardsMeta.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Guarantees a non-null meta, for example after an empty string is passed in.
        if (meta == null) {
            meta = new HazardsMeta();
        }
        // The swap happens only after a full parse, so readers never see partial data.
        this.meta = meta;
    }

    public List<Event> getDefaultEvents() {
        List<Event> events = new ArrayList<>();
        // A null or empty event list falls through to the else branch and returns all events
        // instead.
        if (meta.events != null && meta.events.size() > 0) {
            for (MetaEvent e : this.meta.events) {
                if (e.isDefault) {
                    // Keeps the metadata order, resolving each default identifier through the
                    // event manager held by AlertSettings.
                    Event event = AlertSettings.getInstance().getEventManager().getEventForId(e.getIdentifier());
                    events.add(event);
                }
            }
        } else {
            events.addAll(EventManager.getInstance().getEvents());
        }
        return events;
    }

    public MetaEvent getContentForEventId(int identifier) {
        if (meta.events != null) {
            for (MetaEvent event : meta.events) {
                // Returns the first match, or null after the loop when no identifier matches.
                if (event.identifier == identifier) {
                    return event;
                }
            }
        }
        return null;
    }

    public MetaFeed getMetaFeedForCode(String code) {
        if (meta.feeds != null) {
            for (MetaFeed feed : meta.feeds) {
                if (feed.getIdentifier().equals(code)) {
                    return feed;
                }
            }
        }
        return null;
    }

    /**
     * Lombok skips methods that already exist, so the explicit getters below are used and Lombok
     * adds the rest, such as setters, equals and toString.
     */
    @Data
    public static class HazardsMeta
    {
        /**
         * Gson builds this object with its no-arg constructor, so a missing key keeps the empty
         * list, but an explicit JSON null sets the field to null. That is why the lookups check
         * for null.
         */
        protected List<MetaCategory> categories = new ArrayList<>();
        protected List<MetaEvent> events = new ArrayList<>();
        protected List<MetaFeed> feeds = new ArrayList<>();

        public List<MetaCategory> getCategories() {
            return categories;
        }

        public List<MetaEvent> getEvents() {
            return events;
        }

        public List<MetaFeed> getFeeds() {
            return feeds;
        }
    }

    @Data
    public static class MetaCategory
    {
        protected int identifier;
        protected String src;
        protected ArrayList<ImageProperty> icon;

        public int getIdentifier() {
            return identifier;
        }

        public String getSrc() {
            return src;
        }

        public ArrayList<ImageProperty> getIcon() {
            return icon;
        }
    }

    @Data
    public static class MetaEvent
    {
        protected int identifier;
        protected String src;
        protected ArrayList<ImageProperty> icon;
        /**
         * The JSON key is default, a reserved word in Java, so the field is mapped by annotation.
         */
        @SerializedName("default")
        protected boolean isDefault;

        public int getIdentifier() {
            return identifier;
        }

        public String getSrc() {
            return src;
        }

        public ArrayList<ImageProperty> getIcon() {
            return icon;
        }

        public boolean isDefault() {
            return isDefault;
        }
    }

    @Data
    public static class MetaFeed
    {
        protected String identifier;
        protected ArrayList<ImageProperty> icon;
        protected ArrayList<FeedSeverity> severities;

        public String getIdentifier() {
            return identifier;
        }

        public ArrayList<ImageProperty> getIcon() {
            return icon;
        }

        public ArrayList<FeedSeverity> getSeverities() {
            return severities;
        }

        public FeedSeverity getSeverity(double sev)
        {
            if (severities != null) {
                for (FeedSeverity severity : severities) {
                    // Uses exact double equality: a stored 2.0 matches getSeverity(2) but not
                    // 2.0000001.
                    if (severity.getSeverity() == sev) {
                        return severity;
                    }
                }
            }
            return null;
        }

        @Data
        public static class FeedSeverity
        {
            protected double severity;
            protected String text;
            protected Colour colour;

            public double getSeverity() {
                return severity;
            }

            public String getText() {
                return text;
            }

            public int getColour() {
                // Alpha is a fraction scaled to 0 to 255 and truncated, while red, green and blue
                // are used as given. For example, a 0.5, r 255, g 0, b 0 gives argb(127, 255, 0,
                // 0). A null colour or component throws a NullPointerException.
                return Color.argb((int) (colour.getAlpha() * 255), colour.getRed().intValue(), colour.getGreen().intValue(), colour.getBlue().intValue());
            }
        }

        @Data
        public static class Colour
        {
            /**
             * The JSON uses the single-letter keys a, r, g and b for these components.
             */
            @SerializedName("a")
            protected Double alpha;
            @SerializedName("r")
            protected Double red;
            @SerializedName("g")
            protected Double green;
            @SerializedName("b")
            protected Double blue;

            public Double getAlpha() {
                return alpha;
            }

            public Double getRed() {
                return red;
            }

            public Double getGreen() {
                return green;
            }

            public Double getBlue() {
                return blue;
            }
        }
    }
}
