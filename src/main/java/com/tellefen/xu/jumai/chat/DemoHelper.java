package com.tellefen.xu.jumai.chat;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;
import com.tellefen.xu.jumai.base.MyApplication;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.chat.db.DemoDBManager;
import com.tellefen.xu.jumai.tools.SaveTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Central helper of the chat layer: set up once by MyApplication, it knows the login state, the
 * contacts (the app's saved friend list), the current user's profile and the new-message notifier,
 * and answers the chat UI's questions about a chat id's name and avatar.
 */
public class DemoHelper {

    private static DemoHelper instance;

    private Context appContext;
    private DemoModel demoModel;
    private EaseNotifier notifier;
    private UserProfileManager userProfileManager;
    private String currentUserName;
    private Map<String, EaseUser> contactList;
    private String contactListOwner;

    private DemoHelper() {
    }

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /** Sets up settings, the local database, the notifier and the UI's user profile provider. */
    public synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        PreferenceManager.init(appContext);
        DemoDBManager.getInstance().init(appContext);
        demoModel = new DemoModel();
        userProfileManager = new UserProfileManager();
        notifier = new EaseNotifier(appContext) {
            @Override
            protected boolean isSoundOn() {
                return demoModel.getSettingMsgSound();
            }

            @Override
            protected boolean isVibrateOn() {
                return demoModel.getSettingMsgVibrate();
            }
        };
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                return getUserInfo(username);
            }
        });
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().getCurrentUser() != null;
    }

    /** Remembers the chat user about to log in (LoginActivity sets it before the login). */
    public synchronized void setCurrentUserName(String username) {
        currentUserName = username;
        if (appContext != null) {
            PreferenceManager.getInstance().setCurrentUserName(username);
        }
    }

    public synchronized String getCurrentUserName() {
        if (currentUserName == null && appContext != null) {
            currentUserName = PreferenceManager.getInstance().getCurrentUsername();
        }
        return currentUserName;
    }

    /**
     * The current user's contacts by name, loaded from the saved friend list; loaded again when
     * another user has logged in.
     */
    public synchronized Map<String, EaseUser> getContactList() {
        String owner = EMClient.getInstance().getCurrentUser();
        if (contactList == null || (owner != null && !owner.equals(contactListOwner))) {
            contactList = new HashMap<String, EaseUser>();
            contactListOwner = owner;
            if (appContext != null && owner != null) {
                for (EaseUser user : SaveTools.getFriendList(appContext)) {
                    if (user.getUsername() != null) {
                        contactList.put(user.getUsername(), user);
                    }
                }
            }
        }
        return contactList;
    }

    public synchronized UserProfileManager getUserProfileManager() {
        if (userProfileManager == null) {
            userProfileManager = new UserProfileManager();
        }
        return userProfileManager;
    }

    /** The new-message notifier; sets the helper up with MyApplication's context if init was not run. */
    public synchronized EaseNotifier getNotifier() {
        if (notifier == null) {
            if (MyApplication.context == null) {
                throw new IllegalStateException("DemoHelper.init(Context) has not been called");
            }
            init(MyApplication.context);
        }
        return notifier;
    }

    /** Name and avatar of a chat id: the current user's profile, else the saved friend entry. */
    private EaseUser getUserInfo(String username) {
        if (username == null) {
            return null;
        }
        if (username.equals(EMClient.getInstance().getCurrentUser())) {
            EaseUser me = getUserProfileManager().getCurrentUserInfo();
            if (me != null) {
                return me;
            }
        }
        if (appContext == null) {
            return null;
        }
        List<EaseUser> friends = SaveTools.getFriendList(appContext);
        for (EaseUser friend : friends) {
            if (username.equals(friend.getUserHXId())) {
                return friend;
            }
        }
        return null;
    }

    /** The current user's chat profile (name and avatar), taken from the app's saved user info. */
    public class UserProfileManager {
        private volatile EaseUser currentUserInfo;

        public EaseUser getCurrentUserInfo() {
            return currentUserInfo;
        }

        /** Reads the saved user info on a background thread and updates the chat nick. */
        public void asyncGetCurrentUserInfo() {
            final Context context = appContext;
            final String chatUser = EMClient.getInstance().getCurrentUser();
            if (context == null || chatUser == null) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserInfoDTO info = SaveTools.getUserInfo(context);
                    EaseUser me = new EaseUser(info.getName());
                    me.setUserHXId(chatUser);
                    me.setUserId(info.getUid());
                    me.setAvatar(info.getHeadpic());
                    currentUserInfo = me;
                    if (info.getName() != null && !info.getName().isEmpty()
                            && chatUser.equals(EMClient.getInstance().getCurrentUser())) {
                        EMClient.getInstance().updateCurrentUserNick(info.getName());
                    }
                }
            }).start();
        }
    }
}
