/*
 * Link property that, when clicked, offers to open another installed app. IdentifiersManager
 * resolves the app's package name from identifier, and a confirmation dialog is shown first.
 * Choosing Yes starts the package's launch intent with the destination in the stormui.uri extra
 * and logs a successful app link. If there is no launch intent or starting it fails, it logs a
 * failed link and opens the package's store listing instead. Lombok generates chainable accessors
 * for the fields.
 */
package com.garmerex.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.storm.content.lib.manager.IdentifiersManager;
import com.garmerex.storm.ui.model.property.DestinationLinkProperty;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AppLinkProperty extends DestinationLinkProperty
{
    /**
     * Key looked up in IdentifiersManager to find the target app's package name.
     */
    protected String identifier;

    public AppLinkProperty()
    {
        super();
        className = "AppLink";
    }

    public void handleClick(final Context context)
    {
        final String packageName = IdentifiersManager.getInstance().getAppPackageName(getIdentifier());

        // A null or empty package name makes the click do nothing, and no dialog appears.
        if(!TextUtils.isEmpty(packageName)) {
            new AlertDialog.Builder(context)
                .setTitle("Are you sure?")
                .setMessage("You are now leaving the app, continue?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PackageManager pm = context.getPackageManager();

                        try {
                            Intent intent = pm.getLaunchIntentForPackage(packageName);
                            if(intent != null) {
                                AnalyticsHelper.appLink(AppLinkProperty.this.getIdentifier(), true);

                                intent.putExtra("stormui.uri", getDestination());
                                context.startActivity(intent);
                            } else {
                                // Throwing here sends the no-launch-intent case to the same store
                                // fallback as a failed startActivity.
                                throw new Exception();
                            }
                        } catch (Exception e) {
                            try {
                                AnalyticsHelper.appLink(AppLinkProperty.this.getIdentifier(), false);

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + packageName));
                                context.startActivity(intent);
                            } catch (Exception ee) {
                                // Reached when the market intent cannot be started either, for
                                // instance when no app handles market URIs.
                                Toast.makeText(context, "Could not launch application", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .setNegativeButton("No", null)
                .show();
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

    }
}
