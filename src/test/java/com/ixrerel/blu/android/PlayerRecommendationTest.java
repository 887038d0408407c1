/*
 * Opens PlayerRecommendationActivity directly with the extras a player passes, built from the
 * m-kite detail, and checks the list, a tap and the back button. The fetched Content's similar
 * titles feed both the intent and the expected row count, so the test follows whatever the backend
 * lists as similars.
 */
package com.ixrerel.blu.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ixrerel.blu.android.retrofit.model.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recommendations after playback: the titles the player hands over; a tap opens one, back closes. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRecommendationTest {

    @Test
    public void theTitlesHandedOverAreShownATapOpensOneAndBackCloses() {
        AppTestSupport.signIn();
        // The detail is fetched with a signed-in session; its image, title, play URL and similars
        // fill the intent.
        Content film = PlaybackTest.detail("m-kite");
        // as the player hands them over when a film's last minute begins
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PlayerRecommendationActivity.class)
                .putExtra("imageId", film.getImage()).putExtra("containerTitle", film.getTitle()).putExtra("contentTitle", film.getTitle())
                .putExtra("contentPlayUrl", film.getPlayUrl()).putParcelableArrayListExtra("contents", film.getSimilars());

        PlayerRecommendationActivity recommendations = Robolectric.buildActivity(PlayerRecommendationActivity.class, intent).setup().get();
        RecyclerView list = recommendations.findViewById(R.id.rv_player_recommendation);
        AppTestSupport.passTime(500);
        // After 500 ms every similar title must be laid out as a row, so the child count equals
        // the size of the list.
        assertEquals(film.getSimilars().size(), list.getChildCount());
        list.getChildAt(0).findViewById(R.id.iv_content_poster).performClick();
        // Read at once without polling: the poster click starts the next screen synchronously.
        Intent opened = shadowOf(recommendations).getNextStartedActivity();
        // the similar title is a series: its detail opens, and the recommendations close
        assertEquals(SeriesDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("s-lantern", opened.getStringExtra(SeriesDetailActivity.EXTRA_ID));
        assertTrue(recommendations.isFinishing());

        // A second activity from the same intent tests the back button, because the first is
        // already finishing.
        recommendations = Robolectric.buildActivity(PlayerRecommendationActivity.class, intent).setup().get();
        recommendations.findViewById(R.id.bt_player_recommendation_back).performClick();
        assertTrue(recommendations.isFinishing());
    }
}
