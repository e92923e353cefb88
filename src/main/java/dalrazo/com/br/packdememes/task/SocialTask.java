/*
 * Fetches a sponsor record for one numeric id over HTTP on a background thread, then on the UI
 * thread turns it into an expandable menu of floating action buttons that link to the sponsor's
 * web and social pages. The id is appended to the request address when the task is built. The
 * parsed JSON object is handed to the post-execute step. There, a "tem" value of 1 reveals the
 * sponsor frame, and each non-empty link string gets its button positioned, labelled with the
 * title and wired to open an app or a browser. The main button then toggles those buttons through
 * a flag its click handler shares, while a failed fetch or parse leaves the views untouched.
 */
package dalrazo.com.br.packdememes.task;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import dalrazo.com.br.packdememes.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ignores its string parameters and yields a JSONObject or null. It holds views owned by the
 * caller's activity, so AsyncTask requires it to be executed from the UI thread that owns them.
 */
public class SocialTask extends AsyncTask<String, Void, JSONObject> {

    /**
     * Used both to resolve dp sizes through its resources and to start the chosen intents from the
     * click listeners.
     */
    private Activity activity;
    /**
     * Made visible only when the sponsor record reports "tem" equal to 1.
     */
    private FrameLayout layoutFabFramePatrocinio;
    private LinearLayout layoutFabFacebook, layoutFabTwitter, layoutFabYoutube, layoutFabInstagram, layoutFabSite;
    private FloatingActionButton mainFabPatrocinio;
    /**
     * The same two animation instances are shared by all five link buttons when the menu expands
     * or collapses.
     */
    private Animation fab_open_inverted, fab_close_inverted;
    private TextView textFacebook, textTwitter, textYoutube, textSite, textInstagram;
    /**
     * Appended to every button label, for example "Veja o site de " followed by it.
     */
    private String titulo;
    /**
     * Also concatenated onto the request address in the constructor.
     */
    int id;

    public SocialTask(int id, String titulo, Activity activity, FrameLayout layoutFabFramePatrocinio, LinearLayout layoutFabFacebook, LinearLayout layoutFabTwitter, LinearLayout layoutFabYoutube, LinearLayout layoutFabInstagram, LinearLayout layoutFabSite, FloatingActionButton mainFabPatrocinio, Animation fab_open_inverted, Animation fab_close_inverted, TextView textFacebook, TextView textTwitter, TextView textYoutube, TextView textInstagram, TextView textSite) {
        this.id = id;
        this.titulo = titulo;
        this.activity = activity;
        this.layoutFabFramePatrocinio = layoutFabFramePatrocinio;
        this.layoutFabFacebook = layoutFabFacebook;
        this.layoutFabTwitter = layoutFabTwitter;
        this.layoutFabYoutube = layoutFabYoutube;
        this.layoutFabInstagram = layoutFabInstagram;
        this.layoutFabSite = layoutFabSite;
        this.mainFabPatrocinio = mainFabPatrocinio;
        this.fab_open_inverted = fab_open_inverted;
        this.fab_close_inverted = fab_close_inverted;
        this.textFacebook = textFacebook;
        this.textTwitter = textTwitter;
        this.textYoutube = textYoutube;
        this.textInstagram = textInstagram;
        this.textSite = textSite;

        // Field initializers run before the constructor body, so URL already holds its base value
        // here even though it is declared below; with id 42 the address ends in "id=42".
        URL = URL+id;
    }

    /**
     * Changed once by the constructor, so each task instance carries the address for exactly one
     * id.
     */
    private String URL = "http://sponsor-data.example/admin/database/json/android/patrocinio.php?id=";

    /**
     * Opens a POST connection to the id-specific address, reads the whole response and parses it
     * as one JSON object, returning null on any I/O or JSON error.
     */
    @Override
    protected JSONObject doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(URL);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            // Output is enabled but nothing is written, so the id travels only in the query
            // string.
            urlConnection.setDoOutput(true);

            // Lines are joined without separators, which parsing tolerates because newlines are
            // only whitespace between JSON tokens.
            StringBuffer responseBody = new StringBuffer();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            while ((inputLine = bufferedReader.readLine()) != null)
                responseBody.append(inputLine);

            // A body that is not a JSON object, such as an array or an empty response, throws
            // JSONException and falls through to the null return.
            return new JSONObject(responseBody.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the error returns.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Maps the empty string to 0 and anything else, whitespace included, to 1; callers read 1 as
     * "link present". A null argument would throw.
     */
    private int checkString(String userString) {
        if (userString.equals(""))
            return 0;
        else return 1;
    }

    /**
     * Accepts only http or https URIs with a non-empty host, so a value without a scheme, or a
     * mailto link, does nothing on click.
     */
    private boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && uri.getHost() != null && !uri.getHost().isEmpty();
    }

    /**
     * Shared by the main button's listener; it starts false, so the first tap opens the menu.
     */
    private boolean fabExpanded = false;

    /**
     * Runs on the UI thread with the background result; a null result makes the first getString
     * throw NullPointerException, which the catch below logs, so nothing is shown.
     */
    @Override
    protected void onPostExecute(JSONObject jsonArray) {
        try {
            // A missing "tem" key throws JSONException and skips all setup.
            int tem = Integer.parseInt(jsonArray.getString("tem"));
            if(tem==1) {
                layoutFabFramePatrocinio.setVisibility(View.VISIBLE);
                // All five keys must exist, even if empty; a missing one aborts setup after the
                // frame has already been made visible.
                final String facebook = jsonArray.getString("facebook");
                final String twitter = jsonArray.getString("twitter");
                final String youtube = jsonArray.getString("youtube");
                final String instagram = jsonArray.getString("instagram");
                final String site = jsonArray.getString("site");
                // each shown button is stacked 50dp above the previous one
                int pixel, height = 70;
                // An 8dp left margin converted to pixels for the screen density, shared by every
                // link button.
                pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
                // Buttons stack bottom-up as site, Instagram, YouTube, Twitter, Facebook; with
                // only site and YouTube present, site sits at 70dp and YouTube at 120dp.
                if(checkString(site)==1) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutFabSite.getLayoutParams();
                    // At density 2.0 the first shown button gets a bottom margin of 140 pixels.
                    layoutParams.setMargins(pixel, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, activity.getResources().getDisplayMetrics()));
                    layoutFabSite.setLayoutParams(layoutParams);
                    textSite.setText("Veja o site de "+titulo);
                    layoutFabSite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri siteUri = Uri.parse(site);
                            // Values that are not web addresses are silently ignored rather than
                            // passed to startActivity.
                            if (isWebUri(siteUri)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, siteUri);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                activity.startActivity(intent);
                            }
                        }
                    });
                    height+=50;
                }
                if(checkString(instagram)==1) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutFabInstagram.getLayoutParams();
                    layoutParams.setMargins(pixel, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, activity.getResources().getDisplayMetrics()));
                    layoutFabInstagram.setLayoutParams(layoutParams);
                    textInstagram.setText("Veja o Instagram de "+titulo);
                    layoutFabInstagram.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tries the Instagram app first with a profile URI built from the
                            // stored username.
                            final Uri uri = Uri.parse("http://instagram.com/user?username=" + instagram);
                            final Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                            likeIng.setPackage("com.instagram.android");
                            try {
                                activity.startActivity(likeIng);
                            } catch (ActivityNotFoundException e) {
                                // When that app is absent, the plain profile web address opens
                                // with no package restriction.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/"+instagram)));
                            }
                        }
                    });
                    height+=50;
                }
                if(checkString(youtube)==1) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutFabYoutube.getLayoutParams();
                    layoutParams.setMargins(pixel, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, activity.getResources().getDisplayMetrics()));
                    layoutFabYoutube.setLayoutParams(layoutParams);
                    textYoutube.setText("Veja o canal no YouTube de "+titulo);
                    layoutFabYoutube.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            try {
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setPackage("com.google.android.youtube");
                                // The value is used as a channel name under the /c/ path; the
                                // fallback uses the same URI without forcing the app.
                                intent.setData(Uri.parse("http://www.youtube.com/c/"+youtube));
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://www.youtube.com/c/"+youtube));
                                activity.startActivity(intent);
                            }
                        }
                    });
                    height+=50;
                }
                if(checkString(twitter)==1) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutFabTwitter.getLayoutParams();
                    layoutParams.setMargins(pixel, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, activity.getResources().getDisplayMetrics()));
                    layoutFabTwitter.setLayoutParams(layoutParams);
                    textTwitter.setText("Veja o Twitter de "+titulo);
                    layoutFabTwitter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            try {
                                // Throws when the Twitter app is not installed, and any exception
                                // selects the web address instead; only the app-scheme intent gets
                                // the new-task flag.
                                activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id="+twitter));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            } catch (Exception e) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/?user_id="+twitter));
                            }
                            activity.startActivity(intent);
                        }
                    });
                    height+=50;
                }
                // Last in the stack, so height is not advanced after it.
                if(checkString(facebook)==1) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutFabFacebook.getLayoutParams();
                    layoutParams.setMargins(pixel, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, activity.getResources().getDisplayMetrics()));
                    layoutFabFacebook.setLayoutParams(layoutParams);
                    textFacebook.setText("Veja a página no Facebook de "+titulo);
                    layoutFabFacebook.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent;
                            try {
                                // Same install probe as Twitter: with the app present the value is
                                // a page id in the fb scheme, otherwise a path on the web site.
                                activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + facebook));
                            } catch (Exception e) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + facebook));
                            }
                            activity.startActivity(intent);
                        }
                    });
                }

                // Set only when tem is 1, so without a sponsor the main button keeps whatever
                // listener it had.
                mainFabPatrocinio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each branch touches only buttons whose string is non-empty, so buttons
                        // for absent links keep their earlier visibility.
                        if (fabExpanded) {
                            if(checkString(facebook)==1) {
                                layoutFabFacebook.startAnimation(fab_close_inverted);
                                // Made invisible rather than gone, so positions stay fixed, and
                                // unclickable so hidden buttons ignore taps.
                                layoutFabFacebook.setVisibility(View.INVISIBLE);
                                layoutFabFacebook.setClickable(false);
                            }
                            if(checkString(twitter)==1) {
                                layoutFabTwitter.startAnimation(fab_close_inverted);
                                layoutFabTwitter.setVisibility(View.INVISIBLE);
                                layoutFabTwitter.setClickable(false);
                            }
                            if(checkString(youtube)==1) {
                                layoutFabYoutube.startAnimation(fab_close_inverted);
                                layoutFabYoutube.setVisibility(View.INVISIBLE);
                                layoutFabYoutube.setClickable(false);
                            }
                            if(checkString(instagram)==1) {
                                layoutFabInstagram.startAnimation(fab_close_inverted);
                                layoutFabInstagram.setVisibility(View.INVISIBLE);
                                layoutFabInstagram.setClickable(false);
                            }
                            if(checkString(site)==1) {
                                layoutFabSite.startAnimation(fab_close_inverted);
                                layoutFabSite.setVisibility(View.INVISIBLE);
                                layoutFabSite.setClickable(false);
                            }
                            // The icon marks the collapsed state; the close icon set below marks
                            // the expanded state.
                            mainFabPatrocinio.setImageResource(R.drawable.ic_etc_white_24dp);
                            fabExpanded = false;
                        } else {
                            if(checkString(facebook)==1) {
                                layoutFabFacebook.startAnimation(fab_open_inverted);
                                layoutFabFacebook.setVisibility(View.VISIBLE);
                                layoutFabFacebook.setClickable(true);
                            }
                            if(checkString(twitter)==1) {
                                layoutFabTwitter.startAnimation(fab_open_inverted);
                                layoutFabTwitter.setVisibility(View.VISIBLE);
                                layoutFabTwitter.setClickable(true);
                            }
                            if(checkString(youtube)==1) {
                                layoutFabYoutube.startAnimation(fab_open_inverted);
                                layoutFabYoutube.setVisibility(View.VISIBLE);
                                layoutFabYoutube.setClickable(true);
                            }
                            if(checkString(instagram)==1) {
                                layoutFabInstagram.startAnimation(fab_open_inverted);
                                layoutFabInstagram.setVisibility(View.VISIBLE);
                                layoutFabInstagram.setClickable(true);
                            }
                            if(checkString(site)==1) {
                                layoutFabSite.startAnimation(fab_open_inverted);
                                layoutFabSite.setVisibility(View.VISIBLE);
                                layoutFabSite.setClickable(true);
                            }
                            mainFabPatrocinio.setImageResource(R.drawable.ic_close_white_24dp);
                            // Flipped after every button is shown, so the next tap takes the
                            // collapse branch.
                            fabExpanded = true;
                        }
                    }
                });
            }
        } catch (JSONException | NullPointerException e) {
            // Errors are only logged; the frame stays visible if the failure came after the tem
            // check.
            e.printStackTrace();
        }
    }
}
