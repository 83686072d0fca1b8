/*
 * Game configuration record that Gson can build and that can be filled from a built-in initial
 * copy. createInitial makes the built-in copy and marks it initial. setLostValues fills null
 * fields of a loaded instance from that copy and keeps the copy as a fallback. The nullable flag
 * getters look first at this instance, then at the kept copy, and otherwise return true. equals
 * and hashCode use only the server lists, the two promo flags and the privacy URL.
 */
package com.brirelin.movetheline.persistence;

import com.jalvono.common.IMarkerGsonSerializable;
import com.jalvono.common.storage.IGameData;
import com.jalvono.common.storage.ServerInfo;

import java.util.List;

import base.BaseTypes;

public class GameData implements IGameData<GameData>, IMarkerGsonSerializable {

    /**
     * Passed to fromCode for use when the stored welcome dialog code maps to no type.
     */
    private transient static final BaseTypes.WelcomeDialogType DEFAULT_welcomeDialogType = BaseTypes.WelcomeDialogType.DIALOG_ACCEPT_ONLY;

    /**
     * transient, so it is not serialized. It is false for instances made through the public
     * constructor and true only for those from createInitial.
     */
    private transient boolean isInitial = false;

    /**
     * Set by setLostValues. It is transient, so the fallback copy is never written out with this
     * instance.
     */
    private transient GameData initialGameData;


    // Server Types:
    // 1. Remote configuration.
    // 2. Stat Event transmission.

    private List<ServerInfo> configServers;
    private List<ServerInfo> statServers;

    // 3. Reward reception.
    private List<ServerInfo> rewardServers;

    private String privacyUrl;

    // Game Options:

    private boolean isGameFeatureExitPromoOn;
    private boolean isGameFeatureMainMenuPromoGiftOn;

    private List<String> amPubIds;

    // Business Model Options:

    private Boolean consentFeatureEnable;

    private Boolean adsFreeInConsentFeatureEnable;

    private Boolean isStatisticsSdksUseGdpr;
    /**
     * Boxed so that a value missing from the loaded data stays null and can be filled by
     * setLostValues. The primitive flags, such as the in-gameplay ones, just stay false.
     */
    private Boolean isAdsSdksUseGdpr;

    private Boolean isLikeItRateItAvailable;
    private boolean isLikeItRateItAvailableInGamplay;
    private List<Integer> callLikeItRateItAfterLevels;

    private Boolean isTellAvailable;
    private boolean isTellAvailableInGamplay;
    private List<Integer> callTellAfterLevels;

    private String concernEmail;

    /**
     * Held as the type's integer code; getWelcomeDialogType converts it back.
     */
    private int welcomeDialogType;

    private boolean adNotificatorFeatureEnable;


    // for JSON creation
    public GameData() {
    }


    @Override
    public void postProcess() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance is never equal to a plain
        // GameData.
        if (o == null || getClass() != o.getClass()) return false;

        GameData that = (GameData) o;

        // Only five fields take part. Two instances that differ only in config servers, ad ids,
        // prompt settings or contact email still compare equal, and isSame inherits this.
        if (isGameFeatureExitPromoOn != that.isGameFeatureExitPromoOn) return false;
        if (isGameFeatureMainMenuPromoGiftOn != that.isGameFeatureMainMenuPromoGiftOn) return false;
        if (statServers != null ? !statServers.equals(that.statServers) : that.statServers != null)
            return false;

        if (rewardServers != null ? !rewardServers.equals(that.rewardServers) : that.rewardServers != null)
            return false;

        return privacyUrl != null ? privacyUrl.equals(that.privacyUrl) : that.privacyUrl == null;
    }

    @Override
    public int hashCode() {
        // Built from the same five fields as equals, using the usual multiply-by-31 pattern, so
        // equal instances hash alike.
        int result = statServers != null ? statServers.hashCode() : 0;
        result = 31 * result + (rewardServers != null ? rewardServers.hashCode() : 0);
        result = 31 * result + (isGameFeatureExitPromoOn ? 1 : 0);
        result = 31 * result + (isGameFeatureMainMenuPromoGiftOn ? 1 : 0);
        result = 31 * result + (privacyUrl != null ? privacyUrl.hashCode() : 0);
        return result;
    }

    /**
     Fills values missing in this instance from the given initial data, which is also kept as a fallback.
     */

    @Override
    public void setLostValues(GameData snapshot) {

        // With no snapshot, nothing changes and no fallback copy is stored.
        if (snapshot == null) return;

        // Kept even when every field below is already set, so the fallback getters can still use
        // it.
        initialGameData = snapshot;

        // Lists are taken by assignment, so this instance and the snapshot share the same list
        // objects.
        if (configServers == null) configServers = snapshot.getConfigServers();

        if (amPubIds == null) amPubIds = snapshot.getAmPubIds();

        // The snapshot's getters never return null, since they end in their own fallback to true.
        // After this call these Boolean fields are therefore non-null.
        if (consentFeatureEnable == null) consentFeatureEnable = snapshot.getConsentFeatureEnable();
        if (adsFreeInConsentFeatureEnable == null)
            adsFreeInConsentFeatureEnable = snapshot.getAdsFreeInConsentFeatureEnable();
        if (isStatisticsSdksUseGdpr == null)
            isStatisticsSdksUseGdpr = snapshot.getStatisticsSdksUseGdpr();
        if (isAdsSdksUseGdpr == null) isAdsSdksUseGdpr = snapshot.getAdsSdksUseGdpr();
        if (isLikeItRateItAvailable == null)
            isLikeItRateItAvailable = snapshot.isLikeItRateItAvailable();
        if (callLikeItRateItAfterLevels == null)
            callLikeItRateItAfterLevels = snapshot.getCallLikeItRateItAfterLevels();
        if (isTellAvailable == null) isTellAvailable = snapshot.isTellAvailable();
        if (callTellAfterLevels == null)
            callTellAfterLevels = snapshot.getCallTellAfterLevels();

    }

    private GameData(List<ServerInfo> configServers,
                     List<ServerInfo> statServers, List<ServerInfo> rewardServers,
                     String privacyUrl,

                     boolean isGameFeatureExitPromoOn, boolean isGameFeatureMainMenuPromoGiftOn,

                     List<String> amPubIds,

                     boolean consentFeatureEnable, boolean adsFreeInConsentFeatureEnable,
                     boolean isStatisticsSdksUseGdpr, boolean isAdsSdksUseGdpr,
                     boolean isLikeItRateItAvailable, boolean isLikeItRateItAvailableInGamplay, List<Integer> callLikeItRateItAfterLevels,
                     boolean isTellAvailable, boolean isTellAvailableInGamplay, List<Integer> callTellAfterLevels,

                     String concernEmail,

                     BaseTypes.WelcomeDialogType _welcomeDialogType,

                     boolean adNotificatorFeatureEnable

    ) {

        // Only this constructor sets the flag, and it is reached only through createInitial.
        this.isInitial = true;

        this.configServers = configServers;
        this.statServers = statServers;
        this.rewardServers = rewardServers;
        this.privacyUrl = privacyUrl;

        // Feature Options

        this.isGameFeatureExitPromoOn = isGameFeatureExitPromoOn;
        this.isGameFeatureMainMenuPromoGiftOn = isGameFeatureMainMenuPromoGiftOn;


        this.amPubIds = amPubIds;

        this.consentFeatureEnable = consentFeatureEnable;
        this.adsFreeInConsentFeatureEnable = adsFreeInConsentFeatureEnable;
        this.isStatisticsSdksUseGdpr = isStatisticsSdksUseGdpr;
        this.isAdsSdksUseGdpr = isAdsSdksUseGdpr;

        this.isLikeItRateItAvailable = isLikeItRateItAvailable;
        this.isLikeItRateItAvailableInGamplay = isLikeItRateItAvailableInGamplay;
        this.callLikeItRateItAfterLevels = callLikeItRateItAfterLevels;
        this.isTellAvailable = isTellAvailable;
        this.isTellAvailableInGamplay = isTellAvailableInGamplay;
        this.callTellAfterLevels = callTellAfterLevels;

        this.concernEmail = concernEmail;

        // The welcome dialog type must be non-null, since its code is read at once.
        this.welcomeDialogType = _welcomeDialogType.getCode();

        this.adNotificatorFeatureEnable = adNotificatorFeatureEnable;

    }


    /**
     * The primitive boolean parameters are boxed into the Boolean fields, so an initial instance
     * has no null flags.
     */
    public static GameData createInitial(List<ServerInfo> configServers,
                                         List<ServerInfo> statServers, List<ServerInfo> rewardServers,
                                         String privacyUrl,
                                         boolean isGameFeatureExitPromoOn, boolean isGameFeatureMainMenuPromoGiftOn,

                                         List<String> amPubIds,

                                         boolean consentFeatureEnable, boolean adsFreeInConsentFeatureEnable,
                                         boolean isStatisticsSdksUseGdpr, boolean isAdsSdksUseGdpr,
                                         boolean isLikeItRateItAvailable, boolean isLikeItRateItAvailableInGamplay, List<Integer> callLikeItRateItAfterLevels,
                                         boolean isTellAvailable, boolean isTellAvailableInGamplay, List<Integer> callTellAfterLevels,

                                         String concernEmail,

                                         BaseTypes.WelcomeDialogType _welcomeDialogType,
                                         boolean adNotificatorFeatureEnable

                                         ) {

        return new GameData(configServers,
                statServers, rewardServers,
                privacyUrl,
                isGameFeatureExitPromoOn, isGameFeatureMainMenuPromoGiftOn,
                amPubIds, consentFeatureEnable, adsFreeInConsentFeatureEnable, isStatisticsSdksUseGdpr, isAdsSdksUseGdpr,
                isLikeItRateItAvailable, isLikeItRateItAvailableInGamplay, callLikeItRateItAfterLevels, isTellAvailable, isTellAvailableInGamplay, callTellAfterLevels,
                concernEmail,

                _welcomeDialogType,
                adNotificatorFeatureEnable
        );

    }

    private boolean isInitialDataValid() {
        // Excluding this instance itself stops the fallback getters from calling themselves
        // without end after setLostValues(this).
        return initialGameData != null && initialGameData != this;
    }

    @Override
    public boolean isInitial() {
        return isInitial;
    }

    public List<ServerInfo> getConfigServers() {
        return configServers;
    }

    public List<ServerInfo> getStatServers() {
        return statServers;
    }

    public List<ServerInfo> getRewardServers() {
        return rewardServers;
    }


    public String getPrivacyUrl() {
        return privacyUrl;
    }

    // Game Features

    public boolean isGameFeatureExitPromoOn() {
        return isGameFeatureExitPromoOn;
    }

    public boolean isGameFeatureMainMenuPromoGiftOn() {
        return isGameFeatureMainMenuPromoGiftOn;
    }


    public List<String> getAmPubIds() {
        return amPubIds;
    }


    public Boolean getConsentFeatureEnable() {
        // If the field is null and the kept copy holds false, the result is false; with no usable
        // copy, the result is true.
        return consentFeatureEnable != null ? consentFeatureEnable : isInitialDataValid() ? initialGameData.getConsentFeatureEnable() : true;
    }

    public Boolean getAdsFreeInConsentFeatureEnable() {
        return adsFreeInConsentFeatureEnable != null ? adsFreeInConsentFeatureEnable : isInitialDataValid() ? initialGameData.getAdsFreeInConsentFeatureEnable() : true;
    }

    public Boolean getStatisticsSdksUseGdpr() {
        return isStatisticsSdksUseGdpr != null ? isStatisticsSdksUseGdpr : isInitialDataValid() ? initialGameData.getStatisticsSdksUseGdpr() : true;
    }

    public Boolean getAdsSdksUseGdpr() {
        return isAdsSdksUseGdpr != null ? isAdsSdksUseGdpr : isInitialDataValid() ? initialGameData.getAdsSdksUseGdpr() : true;
    }


    public Boolean isLikeItRateItAvailable() {
        return isLikeItRateItAvailable != null ? isLikeItRateItAvailable : isInitialDataValid() ? initialGameData.isLikeItRateItAvailable() : true;
    }

    public boolean isLikeItRateItAvailableInGamplay() {
        // Primitive with no fallback, so it reads as false when the loaded data lacks it.
        return isLikeItRateItAvailableInGamplay;
    }

    public List<Integer> getCallLikeItRateItAfterLevels() {
        return callLikeItRateItAfterLevels;
    }

    public Boolean isTellAvailable() {
        return isTellAvailable != null ? isTellAvailable : isInitialDataValid() ? initialGameData.isTellAvailable() : true;
    }

    public boolean isTellAvailableInGamplay() {
        return isTellAvailableInGamplay;
    }

    public List<Integer> getCallTellAfterLevels() {
        return callTellAfterLevels;
    }

    public String getConcernEmail() {
        return concernEmail;
    }

    public boolean isSame(GameData other) {
        return equals(other);
    }

    public boolean isAdNotificatorFeatureEnable() {
        return adNotificatorFeatureEnable;
    }

    public BaseTypes.WelcomeDialogType getWelcomeDialogType() {
        // An instance built from JSON without this field holds code 0, which is what fromCode
        // receives along with the default.
        return BaseTypes.WelcomeDialogType.fromCode(welcomeDialogType, DEFAULT_welcomeDialogType);
    }

}
