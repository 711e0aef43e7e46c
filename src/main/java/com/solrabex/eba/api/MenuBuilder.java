/*
 * Builds the ordered list of slide-menu entries, each carrying a translated section title, title,
 * description and a drawable icon, grouped under section ids 1 and 2. The context is held in a
 * static field set by getInstance and is used for every icon lookup, so getInstance must have been
 * called with a context before buildMenuItems runs. The history entry is added only when the first
 * cached language record has a non-empty version code and AppHelper's isUpdateRequired(84) returns
 * true, and that version code is also written to AppConstants.serverVersionCode. The settings and
 * delegations entries appear only when hasFetchedRole is false.
 */
package com.solrabex.eba.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.graphics.drawable.DrawableCompat;

import com.solrabex.eba.AppConstants;
import com.solrabex.eba.R;
import com.solrabex.eba.helpers.AppHelper;
import com.solrabex.eba.model.MenuEntry;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class MenuBuilder {

    // Static objects
    private static final MenuBuilder INSTANCE = new MenuBuilder();
    /**
     * Static and replaced on every getInstance call, so the context from the most recent caller is
     * the one every later build uses for drawables and resources.
     */
    private static Context appContext;


    /**
     * Private constructor; use getInstance.
     */
    private MenuBuilder() { }

    /**
     * Stores the given context and returns the shared instance.
     */
    public static synchronized MenuBuilder getInstance(Context appContext) {
        // The instance already exists, so only the context changes here; a later call with another
        // context redirects all following builds to it.
        MenuBuilder.appContext = appContext;
        return INSTANCE;
    }

    /**
     * Creates all six entries first, then adds them in a fixed order: workflow, applications,
     * optional history, optional settings, optional delegations, logout. For example,
     * hasFetchedRole true with an empty version code gives three entries (ids 2, 3, 9), and
     * hasFetchedRole false with history shown gives six. Each call makes new MenuEntry objects and
     * loads the drawables again.
     */
    public List<MenuEntry> buildMenuItems(boolean hasFetchedRole){
        List<MenuEntry> menuItems = new ArrayList<>();

        // Ids are 2, 3, 4, 6, 7 and 9, so an entry's id and its list index differ; with
        // hasFetchedRole true and history shown, logout (id 9) sits at index 3.
        MenuEntry workflowEntry = new MenuEntry();
        workflowEntry.sectionTitle = LanguageManager.getInstance().translate("1100448", "genel_islemler");
        workflowEntry.sectionId = 1; //section id
        workflowEntry.id = 2; //id
        workflowEntry.title = LanguageManager.getInstance().translate("1701112", "slide_menu_is_akisi_yonetimi_header");
        // The description joins three separately translated labels with ", "; each translate call
        // passes a key and a fallback name.
        workflowEntry.description = LanguageManager.getInstance().translate("1701113", "onaylar") + ", " + LanguageManager.getInstance().translate("1700015", "bilgilendirmeler") + ", " + LanguageManager.getInstance().translate("1700219", "iletiler");
        workflowEntry.icon = ContextCompat.getDrawable(appContext, R.drawable.slide_menu_icon_is_akis_yonetimi);

        MenuEntry applicationsEntry = new MenuEntry();
        applicationsEntry.sectionTitle = LanguageManager.getInstance().translate("1100448", "genel_islemler");
        applicationsEntry.sectionId = 1; //section id
        applicationsEntry.id = 3; //id
        applicationsEntry.title = LanguageManager.getInstance().translate("1701191", "uygulamalar");
        applicationsEntry.description = LanguageManager.getInstance().translate("1701111", "süreçler") + ", " + LanguageManager.getInstance().translate("1100401", "formlar") + ", " + LanguageManager.getInstance().translate("1701356", "raporlar");
        applicationsEntry.icon = ContextCompat.getDrawable(appContext, R.drawable.slide_menu_icon_uygulamalar);

        MenuEntry historyEntry = new MenuEntry();
        historyEntry.sectionTitle = LanguageManager.getInstance().translate("1100448", "genel_islemler");
        historyEntry.sectionId = 1; //section id
        historyEntry.id = 4; //id
        historyEntry.title = LanguageManager.getInstance().translate("1700025", "gecmis");
        historyEntry.description = LanguageManager.getInstance().translate("1701113", "onaylar") + ", " + LanguageManager.getInstance().translate("1700015", "bilgilendirmeler") + ", " + LanguageManager.getInstance().translate("1701120", "gonderilenler");
        // Unlike the other icons, this one is loaded through AppCompatResources and wrapped with
        // DrawableCompat so that the tint on the next line can be applied to it.
        Drawable wrapped = DrawableCompat.wrap(AppCompatResources.getDrawable(appContext, R.drawable.slide_menu_icon_gecmis));
        // The tint changes the wrapped drawable that is assigned to the entry below; the other
        // entries keep their icons untinted.
        DrawableCompat.setTint(wrapped, appContext.getResources().getColor(R.color.drawer_menu));
        historyEntry.icon = wrapped;

        MenuEntry settingsEntry = new MenuEntry();
        settingsEntry.sectionTitle = LanguageManager.getInstance().translate("1100403", "kullanıcı_işlemleri");
        settingsEntry.sectionId = 2; //section id
        settingsEntry.id = 6; //id
        settingsEntry.title = LanguageManager.getInstance().translate("1100329", "ayarlar");
        settingsEntry.description = LanguageManager.getInstance().translate("1100404", "bildirim") + ", " + LanguageManager.getInstance().translate("1100405", "şifre_değiştir")+ ", " + LanguageManager.getInstance().translate("1800685", "secimimi_sifirla");
        settingsEntry.icon = ContextCompat.getDrawable(appContext, R.drawable.slide_menu_icon_ayarlar);

        MenuEntry delegationsEntry = new MenuEntry();
        delegationsEntry.sectionTitle = LanguageManager.getInstance().translate("1100403", "kullanıcı_işlemleri");
        delegationsEntry.sectionId = 2; //section id
        delegationsEntry.id = 7; //id
        delegationsEntry.title = LanguageManager.getInstance().translate("1100390", "vekaletler");
        delegationsEntry.description = LanguageManager.getInstance().translate("1100453", "alınan_vekaletler") + ", " + LanguageManager.getInstance().translate("1100454", "verilen_vekaletler");
        delegationsEntry.icon = ContextCompat.getDrawable(appContext, R.drawable.slide_menu_icon_vekaletler);

        MenuEntry logoutEntry = new MenuEntry();
        logoutEntry.sectionTitle = LanguageManager.getInstance().translate("1100403", "kullanıcı_işlemleri");
        logoutEntry.sectionId = 2; //section id
        logoutEntry.id = 9; //id
        logoutEntry.title = LanguageManager.getInstance().translate("1701110", "oturumu_kapat");
        logoutEntry.description = LanguageManager.getInstance().translate("1100406", "guvenli_cikis");
        logoutEntry.icon = ContextCompat.getDrawable(appContext, R.drawable.slide_menu_icon_logout);

        menuItems.add(workflowEntry);

        menuItems.add(applicationsEntry);
        // Reads VersionCode from element 0 of the cached language list, so that list must hold at
        // least one entry; get(0) on an empty list throws IndexOutOfBoundsException.
        String versionCode =  LanguageManager.getInstance().getCachedLanguages().get(0).VersionCode;
        if (!TextUtils.isEmpty(versionCode)) {
            // The shared serverVersionCode is updated before the check below. It stays set whether or
            // not history ends up shown.
            AppConstants.serverVersionCode = versionCode;
            // The argument 84 goes to AppHelper unchanged. A true result adds history, and a false
            // result only writes a debug log line, so the list then skips from applications
            // straight to the later entries.
            if (AppHelper.getInstance(appContext).isUpdateRequired(84))
                menuItems.add(historyEntry);
            else
                Log.d(MenuBuilder.class.getSimpleName()+"VERSION CODE: ", "Versiyon kodu 6.7.85'ten küçük ise \"Geçmiş\" görünmez.");
        } else
            Log.d(MenuBuilder.class.getSimpleName()+"VERSION CODE: ", "Versiyon kodu bulunamadı.");



        // The same flag is checked twice so that settings is always added before delegations; when
        // hasFetchedRole is true, both are left out.
        if(!hasFetchedRole)
            menuItems.add(settingsEntry);

        if(!hasFetchedRole)
            menuItems.add(delegationsEntry);

        // Logout is appended after every optional entry, so it is the last item whatever the flags
        // or the version code.
        menuItems.add(logoutEntry);

        return menuItems;
    }
}
