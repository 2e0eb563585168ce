/*
 * Assigns each install to one A/B test group, a short user string, by local weighted random
 * choice. It reads the annotated constants of TestUser by reflection and the TestInfo window on
 * this class. initSingleton must run first, then init with any stored group; until then
 * getInstance returns null and getUser returns an empty string. init keeps a stored group, and
 * draws and saves a new one only while the current time is inside the window. Otherwise it falls
 * back to the constant marked as default, and checkUserExpired later resets the in-memory group to
 * that default once the window has passed.
 */
package com.elrevex.security.abtest;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import unnamed.Logger;
import unnamed.FileLogger;
import unnamed.AppComponents;

@TestInfo(
    rebuild = false,
    startTime = "2016-05-21 00:00:00",
    endTime = "2016-05-31 23:59:59")
public class ABTest {

  private static final String TAG = ABTest.class.getSimpleName();

  private Context mContext;
  /**
   * Set in initLocal from the caller's flag or the stored database-upgraded config value, and used
   * to filter which test groups can be drawn.
   */
  private boolean mIsUpGradeUser;
  private boolean mRebuild;
  private String mEndTime;
  private String mStartTime;
  /**
   * Empty until init runs; afterwards it holds a saved, freshly drawn or default group string.
   */
  private String mUser = "";

  private static ABTest sInstance;

  private ABTest(Context context) {
    mIsUpGradeUser = false;
    mContext = context;
  }

  /**
   * 按概率随机生成测试用户，失败时返回默认用户
   */
  private String genUser() {
    String user;
    try {
      List<Field> userList = getUserList();
      // Each entry in userList stands for one unit of odds, so the index picks groups by weight.
      // With odds 25, 25 and 50 the list holds 100 fields, and a draw of 0.37 gives index 37,
      // which lands in the second block of 25 and yields "b". An empty list gives index 0, get
      // throws, and the catch returns the default user.
      int random = (int) (Math.random() * userList.size());
      // get(null) reads the value of a static constant, so no instance is needed.
      user = userList.get(random).get(null).toString();
    } catch (Exception e) {
      e.printStackTrace();
      user = getDefaultUser();
    }
    return user;
  }

  /**
   * 默认用户
   */
  private String getDefaultUser() {
    Field[] fieldArrays = TestUser.class.getDeclaredFields();
    if (fieldArrays == null) {
      throw new RuntimeException("not find test user");
    }
    // The first annotated field flagged isDefaultUser wins; if none is found or reading it fails,
    // the hard-coded default constant is returned.
    for (Field field : fieldArrays) {
      if (field.isAnnotationPresent(TestUserModel.class) && field.getAnnotation(
          TestUserModel.class).isDefaultUser()) {
        try {
          return field.get(null).toString();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return TestUser.USER_Z;
  }

  public static ABTest getInstance() {
    return sInstance;
  }

  /**
   * 生成用户集合，默认区除外
   */
  private List<Field> getUserList() {
    Field[] fieldArrays = TestUser.class.getDeclaredFields();
    if (fieldArrays == null) {
      throw new RuntimeException("not find test user");
    }

    List<Field> userList = new ArrayList<>();
    for (Field field : fieldArrays) {
      if (!field.isAnnotationPresent(TestUserModel.class)) {
        continue;
      }
      TestUserModel exmpType = field.getAnnotation(TestUserModel.class);

      if (!exmpType.isTestUser()) {
        continue;
      }
      // 只保留升级标记与当前用户一致的测试用户
      if (exmpType.isUpGradeUser() != isUpGradeUser()) {
        continue;
      }

      // Adding the field odds times makes its chance proportional to odds; an odds value of zero
      // or less leaves it out entirely.
      for (int i = 0; i < exmpType.odds(); i++) {
        userList.add(field);
      }
    }
    return userList;
  }

  /**
   * 初始化测试用户
   *
   * @param savedUser 如果之前存了的用户
   * @param isUpGrade 是否是全量升级用户
   */
  private void initLocal(String savedUser, boolean isUpGrade) {
    // The stored flag lets an earlier database upgrade mark the user as upgraded even when the
    // caller passes false.
    boolean dbUpgraded = AppComponents.getInstance().getConfigManager().getBoolean("key_data_base_upgraded", false);
    mIsUpGradeUser = isUpGrade || dbUpgraded;
    // Must follow the assignment above because isUpGradeUser reads mIsUpGradeUser; an upgraded
    // user never keeps a saved group.
    if (isUpGradeUser()) {
      savedUser = null;
    }
    // TestInfo has runtime retention, which is what lets it be read here; without the annotation
    // init throws.
    if (!this.getClass().isAnnotationPresent(TestInfo.class)) {
      throw new RuntimeException("the test info not exist");
    }
    TestInfo testInfo = this.getClass().getAnnotation(TestInfo.class);
    mRebuild = testInfo.rebuild();
    mStartTime = testInfo.startTime();
    mEndTime = testInfo.endTime();

    // Outside the window nothing is drawn or saved; a non-empty saved group is still kept, and
    // otherwise the default is used below.
    if (isValidTestDate(mStartTime, mEndTime)) {
      // 需要重建时，重新按概率分配
      if (mRebuild) {
        savedUser = null;
      }

      // 如果之前没有用户，需要随机一个
      if (TextUtils.isEmpty(savedUser)) {
        savedUser = genUser();
        // Saved through the config manager so it can be supplied as savedUser on a later init.
        saveUser(savedUser);
      }
    }
    mUser = TextUtils.isEmpty(savedUser) ? getDefaultUser() : savedUser;
  }

  public static void initSingleton(Context context) {
    sInstance = new ABTest(context);
  }

  /**
   * 是否从服务端分配测试方案
   *
   * @return false 本地随机
   */
  public static boolean isRemoteAbTestEnabled() {
    return false;
  }

  /**
   * 检测当前时间是否在测试时间区间内
   */
  private boolean isValidTestDate(String startTime, String endTime) {
    // Both bounds are parsed as wall-clock times in GMT+8 and compared with the current instant.
    // The bounds themselves count as outside because before and after are strict, and a bound that
    // fails to parse makes the method return false.
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    try {
      Date start = df.parse(startTime);
      Date now = new Date();
      Date end = df.parse(endTime);
      return now.before(end) && now.after(start);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 按概率从方案中随机选取用户
   */
  private String randomUser(ABTestBean abTestBean) {
    List<String> userList = new ArrayList<>();
    for (TestUserBean bean : abTestBean.mUsers) {
      for (int i = 0; i < bean.getOdds(); i++) {
        userList.add(bean.getUser());
      }
    }
    String user = "";
    if (userList.size() > 0) {
      user = userList.get(new Random().nextInt(userList.size()));
    }
    return user;
  }

  private void saveUser(String user) {
    AppComponents.getInstance().getConfigManager().setAbTestUser(user);
  }

  public void checkUserExpired() {
    // isRemoteAbTestEnabled always returns false, so this branch always runs.
    if (!isRemoteAbTestEnabled()) {
      if (!isValidTestDate(mStartTime, mEndTime)) {
        // Only the in-memory group is reset; the saved value is left untouched.
        mUser = getDefaultUser();
      }
      Logger.debug(TAG, "用户为: " + mUser);
    }
  }

  public String getUser() {
    return mUser;
  }

  public void init(String savedUser, boolean isUpGradeUser) {
    initLocal(savedUser, isUpGradeUser);
    Logger.debug(TAG, "mUser: " + mUser);
    FileLogger.log("用户类型: " + mUser, "ab_test.txt");
  }

  public boolean isTestUser(String user) {
    // Empty or null input never matches, even before init when mUser is itself empty.
    return !TextUtils.isEmpty(user) && user.equals(getUser());
  }

  public boolean isUpGradeUser() {
    return mIsUpGradeUser;
  }
}
