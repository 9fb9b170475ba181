/*
 * Shows one item of an app collection and opens that app when the row is tapped. populateView
 * fills the overlay and name, falling back to a localised name from the identifiers data, and dims
 * the icon to half opacity when the app is not installed. It stores the item identifier in the
 * icon's tag, and onClick reads it back from there to find the package. A tap first tries to start
 * the package's boot activity directly and, failing that, opens the store listing.
 */
package com.garmerex.view.holder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garmerex.hzd.R;
import com.garmerex.storm.LanguageSettings;
import com.garmerex.storm.content.lib.manager.IdentifiersManager;
import com.garmerex.storm.ui.model.list.collection.AppCollectionItem;
import com.garmerex.storm.ui.model.property.TextProperty;
import com.garmerex.storm.ui.view.ImageView;
import com.garmerex.storm.ui.view.TextView;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class CustomAppCollectionItemViewHolder extends com.garmerex.storm.ui.view.holder.ViewHolder<AppCollectionItem> implements View.OnClickListener
{
    protected ImageView image;
    protected TextView overlay;
    protected TextView name;

    public CustomAppCollectionItemViewHolder(View itemView)
    {
        super(itemView);

        // The holder itself is the click listener, so taps anywhere on the row go to onClick.
        itemView.setOnClickListener(this);

        image = (ImageView)itemView.findViewById(R.id.icon);
        overlay = (TextView)itemView.findViewById(R.id.overlay);
        name = (TextView)itemView.findViewById(R.id.name);
    }

    @Override
    public void populateView(AppCollectionItem item)
    {
        name.setText(null);
        overlay.populate(item.getOverlay());

        TextProperty textProperty = new TextProperty();

        // The name is populated from an empty property; if that leaves it blank, the code below
        // looks up a name for the item.
        this.name.populate(textProperty);

        if(TextUtils.isEmpty(this.name.getText()))
        {
            try
            {
                String locale = LanguageSettings.getInstance().getLanguageManager().getLocale(this.name.getContext());

                // The part after the first underscore of the locale is used as the key. Any
                // exception in this lookup, such as a locale with no underscore or an unknown
                // identifier, is caught and printed, and the name stays blank.
                locale = locale.split("_")[1];

                if(IdentifiersManager.getInstance().getApps().get(item.getIdentifier()).getName().containsKey(locale))
                {
                    String name = IdentifiersManager.getInstance().getApps().get(item.getIdentifier()).getName().get(locale).toString();

                    if(!TextUtils.isEmpty(name))
                    {
                        this.name.setText(name);
                        this.name.setVisibility(View.VISIBLE);
                    }
                }
            }

            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        this.image.populate(item.getIcon());
        // Full opacity when the package has a resolvable launch intent; otherwise 0.5.
        this.image.setAlpha(isAppInstalled(image.getContext(),IdentifiersManager.getInstance().getAppPackageName(item.getIdentifier()))?1:0.5f);
        // The identifier is kept on the icon view so the click handler can recover it from the
        // view alone.
        this.image.setTag(item.getIdentifier());
    }

    /**
     * A package counts as installed only if the package manager returns a launch intent and that
     * intent resolves to an activity.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent appIntent = pm.getLaunchIntentForPackage(packageName);

        return appIntent != null && appIntent.resolveActivity(pm) != null;
    }

    @Override
    public void onClick(View v)
    {
        // v is the item view, so the icon is found again inside it to read the tagged identifier;
        // an identifier with no package ends the click silently.
        String identifier = String.valueOf(v.findViewById(R.id.icon).getTag());
        String packageName = IdentifiersManager.getInstance().getAppPackageName(identifier);

        if(TextUtils.isEmpty(packageName))
        {
            return;
        }

        PackageManager manager = v.getContext().getPackageManager();

        try {
            Intent i = new Intent();
            String classPackage = getClassNameFromPackageName(packageName);

            i.setComponent(new ComponentName(packageName, classPackage));
            if(i.resolveActivity(manager) != null) {
                v.getContext().startActivity(i);
            }
            else
            {
                // The throw sends the unresolvable case into the same store-listing fallback as
                // any launch exception.
                throw new Exception();
            }

        }
        catch(Exception e1)
        {
            // fall back to the store listing when the app cannot be launched
            try
            {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                v.getContext().startActivity(intent);

            }

            catch(Exception e2)
            {
                // Reached only when the store intent also fails to start.
                Toast.makeText(v.getContext(),"Could not launch application", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Example: "org.sample.tool" becomes "org.sample.tool.activity.BootActivity", while any
     * package name containing "hzd" becomes the package plus ".BootActivity".
     */
    private String getClassNameFromPackageName(String packageName)
    {
        String activityClass = ".BootActivity";

        if(!packageName.contains("hzd"))
        {
            activityClass = ".activity" + activityClass;
        }

        return packageName + activityClass;
    }

    /**
     * Inflates the app collection item layout without attaching it to the parent.
     */
    public static class Factory extends ViewHolderFactory
    {
        @Override
        public CustomAppCollectionItemViewHolder createViewHolder(ViewGroup parent)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_collection_item, parent, false);

            return new CustomAppCollectionItemViewHolder(view);
        }
    }
}
