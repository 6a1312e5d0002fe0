/*
 * Robolectric tests, run against SDK 33, that check the app's packaged resources and its launch
 * setup. Each test reads from the application context and its Resources, which are held in fields.
 * The launch test resolves the launcher intent, builds MainActivity through its lifecycle, and
 * inspects the root view, themes, icon and label. Other tests go through the nested classes of R
 * by reflection to check resource names, string references, dev-server ports, the edit-text
 * background and bitmap images.
 */
package com.valvirel.reactnative.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 33)
public class AppTest {
  /**
   * JUnit creates a new instance for each test, so these fields are read again from Robolectric's
   * application every time.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  private final Resources res = context.getResources();

  @Test
  public void launcherStartsMainActivityOnTheLaunchScreen() throws Exception {
    // Gets the intent for the package's launcher activity; if there is none this is null and the
    // next line throws.
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    // setup() drives the activity through create, start and resume, so setContentView has run.
    Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

    // The first child of the content frame is the root view inflated from launch_screen.
    View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().width);
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().height);
    // The cast fails if the background is anything other than a GradientDrawable.
    assertEquals(Color.WHITE, ((GradientDrawable) root.getBackground()).getColor().getDefaultColor());

    ActivityInfo info = context.getPackageManager().getActivityInfo(launch.getComponent(), 0);
    assertEquals(R.style.SplashTheme, info.getThemeResource());
    ApplicationInfo app = context.getApplicationInfo();
    assertEquals(R.style.AppTheme, app.theme);
    assertEquals(R.mipmap.ic_launcher, app.icon);
    assertEquals("Valvirel", app.loadLabel(context.getPackageManager()).toString());
    TypedValue window = new TypedValue();
    // With resolveRefs false, data keeps the referenced drawable id rather than the loaded value.
    activity.getTheme().resolveAttribute(android.R.attr.windowBackground, window, false);
    assertEquals(R.drawable.background_splash, window.data);
  }

  @Test
  public void everyIdOfRNamesItsResource() throws Exception {
    int ids = 0;
    // Each nested class such as R.string or R.drawable holds static int ids, read with
    // getInt(null).
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (Field field : type.getDeclaredFields()) {
        int id = field.getInt(null);
        // For example, a field of R.drawable must report the type name "drawable".
        assertEquals(field.getName(), type.getSimpleName(), res.getResourceTypeName(id));
        assertEquals(type.getSimpleName(), field.getName(), res.getResourceEntryName(id));
        ids++;
      }
    }
    // This is an exact total, so adding or removing any resource changes it.
    assertEquals(329, ids);
  }

  @Test
  public void settingsResolveAndLowercaseNamesReadTheirSettings() throws Exception {
    for (Field field : R.string.class.getDeclaredFields()) {
      assertNotNull(field.getName(), res.getString(field.getInt(null)));
    }
    // Each pair holds a lowercase entry and the uppercase setting it must point to.
    int[][] readers = {
      {R.string.app_name, R.string.APPLICATION_NAME},
      {R.string.clientid, R.string.CLIENT_ID},
      {R.string.clientname, R.string.CLIENT_NAME},
      {R.string.color, R.string.COLOR},
      {R.string.deeplink_host, R.string.DEEP_LINK_HOST},
      {R.string.deeplink_path_prefix, R.string.DEEP_LINK_PATH_PREFIX},
      {R.string.facebook_app_id, R.string.FACEBOOK_APP_ID},
    };
    for (int[] reader : readers) {
      TypedValue value = new TypedValue();
      // Without resolving references, app_name reads as a reference whose data must equal the id
      // of APPLICATION_NAME.
      res.getValue(reader[0], value, false);
      assertEquals(res.getResourceEntryName(reader[0]), TypedValue.TYPE_REFERENCE, value.type);
      assertEquals(res.getResourceEntryName(reader[0]), reader[1], value.data);
    }
    assertEquals("Valvirel", res.getString(R.string.app_name));
    assertEquals(context.getPackageName(), res.getString(R.string.build_config_package));
  }

  @Test
  public void devServerPortsAreReactNativesDefault() {
    assertEquals(8081, res.getInteger(R.integer.react_native_dev_server_port));
    assertEquals(8081, res.getInteger(R.integer.react_native_inspector_proxy_port));
  }

  @Test
  public void appThemeSetsTheEditTextBackground() {
    Resources.Theme theme = res.newTheme();
    theme.applyStyle(R.style.AppTheme, true);
    TypedValue value = new TypedValue();
    // With resolveRefs true, the lookup follows references to the final resourceId.
    assertTrue(theme.resolveAttribute(android.R.attr.editTextBackground, value, true));
    assertEquals(R.drawable.rn_edit_text_material, value.resourceId);
    assertTrue(theme.getDrawable(value.resourceId) instanceof InsetDrawable);
  }

  @Test
  public void everyImageAndMipmapLoadsAsADrawable() throws Exception {
    int images = 0;
    for (Field field : R.drawable.class.getDeclaredFields()) {
      // Only drawables with these prefixes are counted as images, so entries such as
      // rn_edit_text_material are skipped.
      if (field.getName().startsWith("assets_images_") || field.getName().startsWith("node_modules_")) {
        assertTrue(field.getName(), context.getDrawable(field.getInt(null)) instanceof BitmapDrawable);
        images++;
      }
    }
    assertEquals(287, images);
    // Mipmaps must also load as bitmaps, but their number is not checked.
    for (Field field : R.mipmap.class.getDeclaredFields()) {
      assertTrue(field.getName(), context.getDrawable(field.getInt(null)) instanceof BitmapDrawable);
    }
  }
}
