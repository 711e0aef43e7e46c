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

/**
 * Builds the side-menu entries. The static context is replaced by each getInstance call and is
 * used for icons and colours.
 */
public class MenuBuilder {

    // Static objects
    private static final MenuBuilder INSTANCE = new MenuBuilder();
    private static Context appContext;


    /**
     * Private constructor; use getInstance.
     */
    private MenuBuilder() { }

    /**
     * Stores the given context and returns the shared instance.
     */
    public static synchronized MenuBuilder getInstance(Context appContext) {
        MenuBuilder.appContext = appContext;
        return INSTANCE;
    }

    /**
     * Result order is: workflow, applications, optional history, then settings and delegations
     * unless hasFetchedRole, then logout last. Entries that share a sectionId stay adjacent.
     */
    public List<MenuEntry> buildMenuItems(boolean hasFetchedRole){
        List<MenuEntry> menuItems = new ArrayList<>();

        MenuEntry fundamental1 = new MenuEntry();
        fundamental1.sectionTitle = LanguageManager.getInstance().translate("1100448", "genel_islemler");
        // Ids are fixed per entry (2, 3, 4, 6, 7, 9), not list positions. History may be left out,
        // so a list index does not equal an id.
        fundamental1.sectionId = 1; //section id
        fundamental1.id = 2; //id
        fundamental1.title = LanguageManager.getInstance().translate("1701112", "slide_menu_is_akisi_yonetimi_header");
        fundamental1.description = LanguageManager.getInstance().translate("1701113", "onaylar") + ", " + LanguageManager.getInstance().translate("1700015", "bilgilendirmeler") + ", " + LanguageManager.getInstance().translate("1700219", "iletiler");
        fundamental1.icon = ContextCompat.getDrawable(appContext, R.drawable.slide_menu_icon_is_akis_yonetimi);

        MenuEntry fundamental2 = new MenuEntry();
        fundamental2.sectionTitle = LanguageManager.getInstance().translate("1100448", "genel_islemler");
        fundamental2.sectionId = 1; //section id
        fundamental2.id = 3; //id
        fundamental2.title = LanguageManager.getInstance().translate("1701191", "uygulamalar");
        fundamental2.description = LanguageManager.getInstance().translate("1701111", "süreçler") + ", " + LanguageManager.getInstance().translate("1100401", "formlar") + ", " + LanguageManager.getInstance().translate("1701356", "raporlar");
        fundamental2.icon = ContextCompat.getDrawable(appContext, R.drawable.slide_menu_icon_uygulamalar);

        MenuEntry fundamental3 = new MenuEntry();
        fundamental3.sectionTitle = LanguageManager.getInstance().translate("1100448", "genel_islemler");
        fundamental3.sectionId = 1; //section id
        fundamental3.id = 4; //id
        fundamental3.title = LanguageManager.getInstance().translate("1700025", "gecmis");
        fundamental3.description = LanguageManager.getInstance().translate("1701113", "onaylar") + ", " + LanguageManager.getInstance().translate("1700015", "bilgilendirmeler") + ", " + LanguageManager.getInstance().translate("1701120", "gonderilenler");
        // Only the history icon is wrapped and tinted with drawer_menu. Wrapping lets setTint work
        // on older API levels.
        Drawable wrapped = DrawableCompat.wrap(AppCompatResources.getDrawable(appContext, R.drawable.slide_menu_icon_gecmis));
        DrawableCompat.setTint(wrapped, appContext.getResources().getColor(R.color.drawer_menu));
        fundamental3.icon = wrapped;

        MenuEntry personal1 = new MenuEntry();
        personal1.sectionTitle = LanguageManager.getInstance().translate("1100403", "kullanıcı_işlemleri");
        personal1.sectionId = 2; //section id
        personal1.id = 6; //id
        personal1.title = LanguageManager.getInstance().translate("1100329", "ayarlar");
        personal1.description = LanguageManager.getInstance().translate("1100404", "bildirim") + ", " + LanguageManager.getInstance().translate("1100405", "şifre_değiştir")+ ", " + LanguageManager.getInstance().translate("1800685", "secimimi_sifirla");
        personal1.icon = ContextCompat.getDrawable(appContext, R.drawable.slide_menu_icon_ayarlar);

        MenuEntry personal2 = new MenuEntry();
        personal2.sectionTitle = LanguageManager.getInstance().translate("1100403", "kullanıcı_işlemleri");
        personal2.sectionId = 2; //section id
        personal2.id = 7; //id
        personal2.title = LanguageManager.getInstance().translate("1100390", "vekaletler");
        personal2.description = LanguageManager.getInstance().translate("1100453", "alınan_vekaletler") + ", " + LanguageManager.getInstance().translate("1100454", "verilen_vekaletler");
        personal2.icon = ContextCompat.getDrawable(appContext, R.drawable.slide_menu_icon_vekaletler);

        MenuEntry personal3 = new MenuEntry();
        personal3.sectionTitle = LanguageManager.getInstance().translate("1100403", "kullanıcı_işlemleri");
        personal3.sectionId = 2; //section id
        personal3.id = 9; //id
        personal3.title = LanguageManager.getInstance().translate("1701110", "oturumu_kapat");
        personal3.description = LanguageManager.getInstance().translate("1100406", "guvenli_cikis");
        personal3.icon = ContextCompat.getDrawable(appContext, R.drawable.slide_menu_icon_logout);

        menuItems.add(fundamental1);

        menuItems.add(fundamental2);
        // Requires at least one cached language. The first entry's VersionCode alone decides
        // whether history is shown.
        String versionCode =  LanguageManager.getInstance().getCachedLanguages().get(0).VersionCode;
        if (!TextUtils.isEmpty(versionCode)) {
            // The shared serverVersionCode is updated before the check below. It stays set whether or
            // not history ends up shown.
            AppConstants.serverVersionCode = versionCode;
            // History is added only when isUpdateRequired(84) returns true. An empty version code
            // always hides it.
            if (AppHelper.getInstance(appContext).isUpdateRequired(84))
                menuItems.add(fundamental3);
            else
                Log.d(MenuBuilder.class.getSimpleName()+"VERSION CODE: ", "Versiyon kodu 6.7.85'ten küçük ise \"Geçmiş\" görünmez.");
        } else
            Log.d(MenuBuilder.class.getSimpleName()+"VERSION CODE: ", "Versiyon kodu bulunamadı.");



        // When hasFetchedRole is true, settings and delegations are both left out. Logout is
        // always added.
        if(!hasFetchedRole)
            menuItems.add(personal1);

        if(!hasFetchedRole)
            menuItems.add(personal2);

        menuItems.add(personal3);

        return menuItems;
    }
}
