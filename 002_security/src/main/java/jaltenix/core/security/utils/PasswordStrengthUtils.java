package jaltenix.core.security.utils;

import jaltenix.core.security.cache.UserDetailsCache;
import jaltenix.core.security.pojo.FlxUserDataObject;
import jaltenix.core.services.settings.FlexSettingsProviderFactory;
import jaltenix.ff.common.core.context.FlexContext;
import jaltenix.ff.common.core.userprofile.FlexUserProfile;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;

import me.gosimple.nbvcxz.Nbvcxz;
import me.gosimple.nbvcxz.resources.Configuration;
import me.gosimple.nbvcxz.resources.ConfigurationBuilder;
import me.gosimple.nbvcxz.resources.Dictionary;
import me.gosimple.nbvcxz.resources.DictionaryBuilder;
import me.gosimple.nbvcxz.scoring.Result;

public class PasswordStrengthUtils {

  /**
   * Returns the strength score of the password, treating words related to the given user
   * and the current user as excluded words.
   */
  public static int getScore(String pPassword, String pUserName) {
    return getScore(pPassword, getExcludeWords(pUserName));
  }

  /**
   * Scores the password with the default dictionaries plus an exclusion dictionary of the given
   * words, so using any of them lowers the score; a null list adds no words.
   */
  static int getScore(String pPassword, List<String> excludeWords) {
    List<Dictionary> dictionaryList = new ArrayList<>(ConfigurationBuilder.getDefaultDictionaries());
    dictionaryList.add(new DictionaryBuilder().setDictionaryName("exclude")
      .setExclusion(true)
      .addWords(excludeWords != null ? excludeWords : List.of(), 0)
      .createDictionary());
    Configuration configuration = new ConfigurationBuilder().setDictionaries(dictionaryList)
      .createConfiguration();
    Nbvcxz nbvcxz = new Nbvcxz(configuration);
    Result result = nbvcxz.estimate(pPassword);

    // The basic score is the estimator's coarse strength score, which is compared with
    // PasswordStrengthEnum scores.
    return result.getBasicScore();
  }

  /**
   * Collects the given user's name, first and last name and email, fixed product words, the
   * current user's details and the server base URL.
   */
  private static List<String> getExcludeWords(String pUserName) {
    List<String> excludeWords = new ArrayList<>();

    if (FlexCommonUtils.isNotEmpty(pUserName)) {
      // A non-empty name must be in UserDetailsCache, since the result is dereferenced with no
      // null check.
      FlxUserDataObject user = UserDetailsCache.singleton().getUserDetails(pUserName);
      excludeWords.add(user.getUserName());
      excludeWords.add(user.getFirstName());
      excludeWords.add(user.getLastName());
      excludeWords.add(user.getEmail());
    }

    //user is not allowed to use FlexDeploy or Configuration or ConfigSnapshot as password
    excludeWords.add("FlexDeploy");
    excludeWords.add("Configuration");
    excludeWords.add("ConfigSnapshot");

    FlexUserProfile up = FlexContext.singleton().getUserProfile();

    //also exclude the current user's details when they are not the given user
    if (FlexCommonUtils.isEmpty(pUserName) || !pUserName.equals(up.getUserName())) {
      excludeWords.add(up.getUserName());
      excludeWords.add(up.getFirstName());
      excludeWords.add(up.getLastName());
      excludeWords.add(up.getEmail());
    }

    //block base url if it is provided
    String serverBaseUrl = FlexSettingsProviderFactory.getInstance().getServerBaseURL();
    excludeWords.add(serverBaseUrl);

    //reduce the list by removing all the null and empty values
    excludeWords = excludeWords.stream().filter(FlexCommonUtils::isNotEmpty).toList();
    return excludeWords;
  }
}
