/*
 * Tests the toolbox tab under Robolectric: browsing the coral encyclopedia by family and genus, a
 * species card and its detail screen, and the guideline and utility panels. It also tests
 * CoralFamily, CoralSpecies and UtilityBase parsed directly from JSON. The UI tests start with
 * openToolbox, which signs a user in, opens MainActivity and selects tab 2. list() searches only
 * under toolFragmentContainer and takes the shown RecyclerView with the given id. Glide loads
 * pictures off the main thread, so awaitPicture polls with idleUntil until the placeholder is
 * replaced. The last test builds its objects with Gson and opens no screen.
 */
package com.britetro.narwhal

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.britetro.narwhal.modules.tool.encyclopedia.CoralFamily
import com.britetro.narwhal.modules.tool.encyclopedia.CoralSpecies
import com.britetro.narwhal.modules.tool.main.ToolDetailActivity
import com.britetro.narwhal.modules.tool.utility.UtilityBase
import com.britetro.narwhal.view.activities.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ToolTest : AppTest() {
    /**
     * Set by openToolbox; every helper below reads it, so a UI test must call openToolbox first.
     */
    private lateinit var activity: MainActivity

    private fun openToolbox() {
        Backend.signIn("13900000001")
        activity = launch(MainActivity::class.java)
        activity.findViewById<TabLayout>(R.id.mainTab).getTabAt(2)!!.select()
        idle()
    }

    private fun list(id: Int): RecyclerView = activity.findViewById<View>(R.id.toolFragmentContainer).all()
        .filterIsInstance<RecyclerView>().first { it.id == id && it.isShown }

    private fun rowTexts(id: Int) = list(id).texts()

    private fun tapRow(id: Int, text: String) = list(id).tapText(text)

    private fun tag(id: Int) = activity.findViewById<TextView>(id)

    /** Glide decodes off the main thread: waits for a picture that is not the placeholder. */
    private fun awaitPicture(image: ImageView) = idleUntil {
        // A drawable built from the placeholder resource reports that id, so any other value means
        // a loaded picture has replaced it.
        image.drawable != null && shadowOf(image.drawable).createdFromResId != R.drawable.ic_placeholder
    }

    @Test
    fun encyclopediaWalksFamiliesGeneraAndSpecies() {
        openToolbox()
        // texts() lists the shown TextViews depth first, so each card gives its Chinese name and
        // then its Latin name.
        assertEquals(listOf("美丽鹿角珊瑚", "Acropora formosa", "多孔鹿角珊瑚", "Acropora millepora"), rowTexts(R.id.rvCoralSpecies))
        assertEquals("鹿角珊瑚科", tag(R.id.tagFamily).text.toString())
        assertEquals("鹿角珊瑚属", tag(R.id.tagGenus).text.toString())
        val switch = activity.findViewById<View>(R.id.layoutSwitch)
        // The switch turns the species list from a linear layout into a grid.
        assertFalse(list(R.id.rvCoralSpecies).layoutManager is GridLayoutManager)
        switch.performClick()
        idle()
        assertTrue(list(R.id.rvCoralSpecies).layoutManager is GridLayoutManager)

        // Tapping the family tag opens the category picker: the close button shows and the layout
        // switch is hidden.
        tag(R.id.tagFamily).performClick()
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.categoryClose).visibility)
        assertEquals(View.GONE, switch.visibility)
        assertEquals(listOf("鹿角珊瑚科", "滨珊瑚科"), rowTexts(R.id.rvCoralFamily))
        // Picking a family updates its tag and lists that family's genera; picking a genus hides
        // the picker container and shows only that genus's species.
        tapRow(R.id.rvCoralFamily, "滨珊瑚科")
        assertEquals("滨珊瑚科", tag(R.id.tagFamily).text.toString())
        assertEquals(listOf("滨珊瑚属", "角孔珊瑚属"), rowTexts(R.id.rvCoralGenus))
        tapRow(R.id.rvCoralGenus, "角孔珊瑚属")
        assertEquals("角孔珊瑚属", tag(R.id.tagGenus).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rvContainer).visibility)
        assertEquals(listOf("柱角孔珊瑚", "Goniopora columna", "团块角孔珊瑚", "Goniopora lobata"), rowTexts(R.id.rvCoralSpecies))

        // Closing the picker brings the species list back into view.
        tag(R.id.tagGenus).performClick()
        idle()
        activity.findViewById<View>(R.id.categoryClose).performClick()
        idle()
        assertEquals(View.VISIBLE, list(R.id.rvCoralSpecies).visibility)
    }

    @Test
    fun speciesCardOpensItsDetailAndItsPictureShares() {
        openToolbox()
        val card = list(R.id.rvCoralSpecies).findViewHolderForAdapterPosition(0)!!.itemView
        val picture = card.findViewById<ImageView>(R.id.image)
        awaitPicture(picture)
        // Tapping the picture starts a share chooser, not the detail screen.
        picture.performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)

        // A tap on the card itself opens ToolDetailActivity with the name as title and the Latin
        // name as description.
        card.performClick()
        val detail = follow(activity, ToolDetailActivity::class.java)
        assertEquals("美丽鹿角珊瑚", detail.findViewById<TextView>(R.id.titleText).text.toString())
        assertEquals("Acropora formosa", detail.findViewById<TextView>(R.id.descText).text.toString())
        awaitPicture(detail.findViewById(R.id.coralImage))
    }

    @Test
    fun guidelineAndUtilityPanelsSwitchAndAKitOpensItsDetail() {
        openToolbox()
        activity.findViewById<View>(R.id.guideline).performClick()
        idle()
        // The guideline panel's list shows no text, and the species list is hidden.
        assertTrue(list(R.id.rvToolContent).texts().isEmpty())
        assertFalse(activity.findViewById<View>(R.id.rvCoralSpecies).isShown)
        activity.findViewById<View>(R.id.utility).performClick()
        idle()
        assertEquals("礁石钩", rowTexts(R.id.rvToolContent)[0])
        tapRow(R.id.rvToolContent, "礁石钩")
        val detail = follow(activity, ToolDetailActivity::class.java)
        assertEquals("礁石钩", detail.findViewById<TextView>(R.id.titleText).text.toString())
        // The description joins the two labelled fields with a newline.
        assertEquals("用途：取下缠在珊瑚上的渔线和渔网\n使用方法：顺着缠绕方向轻挑，勿触碰珊瑚", detail.findViewById<TextView>(R.id.descText).text.toString())
        awaitPicture(detail.findViewById(R.id.coralImage))
    }

    @Test
    fun selectionClearsBelowAndSpeciesKeepJpgPicturesOnly() {
        val family = Gson().fromJson("""{"family":[{"name":"A","genus":[{"name":"A1"},{"name":"A2"}]},{"name":"B","genus":[{"name":"B1"}]}]}""", CoralFamily::class.java)
        // Selecting A and then its second genus gives A2; selecting B afterwards clears A's genus
        // choice, so A's selected() is null.
        family.select(0)
        family.selected()!!.select(1)
        assertEquals("A2", family.selected()!!.selected()!!.title)
        family.select(1)
        assertEquals("B", family.selected()!!.title)
        assertNull(family.family!![0].selected())

        val species = Gson().fromJson("""{"species":[{"name":"x","picture":"x.JPG"},{"name":"y","picture":"y.png"},{"name":"z"}]}""", CoralSpecies::class.java)
        // Only x stays: its upper-case JPG extension still counts, while a png picture and a
        // missing picture are dropped.
        assertEquals(listOf("x"), species.filterSpecies()!!.map { it.title })

        val kit = Gson().fromJson("""{"name":"网兜","picture":"mesh_bag.jpg"}""", UtilityBase::class.java)
        // Missing fields appear as the text "null" inside the labelled description.
        assertEquals("用途：null\n使用方法：null", kit.desc)
        // picturePath puts the picture name under the app's utility asset folder.
        assertEquals("file:///android_asset/utility/mesh_bag.jpg", kit.picturePath)
        assertNotEquals(kit.picturePath, "")
    }
}
