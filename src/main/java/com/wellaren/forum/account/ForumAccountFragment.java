/*
 * Shows a forum module's account screen as two card lists: account actions (sign in, sign up,
 * messages, conversations, profile, sign out) and browsing (people, statistics). onActivityCreated
 * looks up the module entity by the id argument, hides both cards and starts LoadAccountTask. That
 * task loads the config and the user in the background, signing in again with stored credentials
 * when there is no session, and its onPostExecute builds fresh cards and shows them. Each card
 * derives its rows from the entity's sign-in state and config flags when it is built, and row
 * clicks dispatch on a string action to start forum activities carrying the module id. The theme's
 * PrimaryBgColor value "DARK" selects dark layouts, avatars and title colors throughout.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModuleEntity;
import com.wellaren.util.BaseAsyncTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.infos.sports.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the search view's listener, so query submission and close events from the options
 * menu's search item arrive here.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
   /**
    * Assigned in onCreateOptionsMenu; onQueryTextSubmit collapses it, so a submit can only arrive
    * after the menu has been built.
    */
   protected MenuItem searchItem = null;
   private SearchView searchView;
   /**
    * Set in onCreate and read by almost every other method, so nothing here may run before
    * onCreate.
    */
   protected ApplicationContext appContext;
   /**
    * Read from the "ARG_MODULE_ID" argument and passed as the same extra in every intent this
    * fragment starts.
    */
   protected long moduleId;
   private CardViewNative accountCard;
   private CardViewNative forumCard;
   /**
    * Shared by both cards, the load task and the sign-out dialog. Cards read it again each time
    * their rows are built, so they reflect its state at build time, not at click time.
    */
   private ForumModuleEntity account;
   /**
    * Most recently started load; the refresh handler checks its status so two loads do not
    * overlap.
    */
   private LoadAccountTask loadTask;
   
   /**
    * setHasOptionsMenu is required for onCreateOptionsMenu to be called at all. The cast fails
    * with ClassCastException unless the application object is an ApplicationContext.
    */
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true);
      appContext = (ApplicationContext)getActivity().getApplicationContext();
   }

   /**
    * The layout follows the theme. equals is called on PrimaryBgColor, so a null theme value
    * throws NullPointerException here.
    */
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
         return inflater.inflate(com.infos.sports.R.layout.forum_account_dark, null);
      }
      else {
         return inflater.inflate(com.infos.sports.R.layout.forum_account_light, null);
      }
   }

   /**
    * Order matters: the entity must be looked up before the task starts, because the task reads
    * account.config and account.user. getLong returns 0 when the argument is absent. The cards are
    * found through the activity, not the fragment view, and stay hidden until onPostExecute shows
    * them.
    */
   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      moduleId = getArguments().getLong("ARG_MODULE_ID");
      account = appContext.forumManager.getModule(moduleId);
      accountCard = getActivity().findViewById(R.id.card_account);
      accountCard.setVisibility(View.GONE);
      forumCard = getActivity().findViewById(R.id.card_forum);
      forumCard.setVisibility(View.GONE);
      loadTask = new LoadAccountTask();
      loadTask.execute();
   }

   /**
    * Card listing account actions; its header and rows are rebuilt from the shared entity each
    * time a new instance is created by the load task.
    */
   public final class ForumAccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

      private List<it.gmariotti.cardslib.library.prototypes.a_2.c> items;
      
      public ForumAccountCard(Context context) {
         super(context);
      }


      @Override
      protected final it.gmariotti.cardslib.library.a.i a() {
         // The user name is used only when the entity is signed in and the name is non-empty.
         // Example: signed in with userName "" falls back to the "account" string, and avatarUrl
         // stays null, so the header shows the theme's default avatar.
         ForumAccountHeaderCard header = new ForumAccountHeaderCard(m());
         if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
             header.a(account.user.userName);
             header.avatarUrl = account.user.avatarUrl;
         }
         else {
             header.a(getString(R.string.account));
         }
         return header;
      }

      /**
       * Header that shows an avatar next to the title; avatarUrl is filled only for a signed-in
       * user with a name.
       */
      public final class ForumAccountHeaderCard extends it.gmariotti.cardslib.library.a.i {

          public String avatarUrl;
          
          public ForumAccountHeaderCard(Context context) {
              super(context, R.layout.forum_account_cardwithlist_header_main);
          }

          @Override
          public final void a(View view) {
              if (view != null) {
                  SimpleDraweeView headerImg = view.findViewById(R.id.card_header_ico);
                  if (headerImg != null) {
                	  try {
		                  if (TextUtils.isEmpty(avatarUrl)) {
		                      if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
		                          PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
		                          controllerBuilder.setTapToRetryEnabled(false);
		                          headerImg.setController(controllerBuilder.setOldController(headerImg.getController()).build());
		                      } else {
		                          PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build());
		                          controllerBuilder.setTapToRetryEnabled(false);
		                          headerImg.setController(controllerBuilder.setOldController(headerImg.getController()).build());
		                      }
		                  } else {
		                      PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
		                      controllerBuilder.setTapToRetryEnabled(false);
		                      headerImg.setController(controllerBuilder.setOldController(headerImg.getController()).build());
		                  }
                	  } catch (Exception ex) {
                		  ErrorReporter.log(ex);
                	  }
                  }
                  // Both views are looked up with null checks, so a header layout lacking either
                  // id simply skips that part.
                  TextView headerTxt = view.findViewById(R.id.card_header_title);
                  if (headerTxt != null) {
                      headerTxt.setText(A);
                      if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                          headerTxt.setTextColor(appContext.getResources().getColor(com.infos.sports.R.color.theme_dark_title));
                      } else {
                          headerTxt.setTextColor(appContext.getResources().getColor(com.infos.sports.R.color.theme_light_title));
                      }
                  }
              }
          }
      }   
      
      @Override
      protected final void b() {
         a(false);
      }

      @Override
      protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {    	  
         items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();
         
         if (!account.isSignedIn()) {
	         ForumAccountItem signInItem = new ForumAccountItem(this);
	         signInItem.label = getString(R.string.sign_in);
	         signInItem.action = "SIGNIN";
	         signInItem.iconRes = R.drawable.ic_person_grey600_18dp;
	         items.add(signInItem);
         }
         
         // Sign-up needs the config present and signUpEnabled equal to the string "1"; a null
         // config or any other value hides it, leaving only SIGNIN for a signed-out user.
         if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null && account.config.signUpEnabled.equals("1")) {
	         ForumAccountItem signUpItem = new ForumAccountItem(this);
	         signUpItem.label = getString(R.string.sign_up);
	         signUpItem.action = "SIGNUP";
	         signUpItem.iconRes = R.drawable.ic_person_grey600_18dp;
	         items.add(signUpItem);
         }
         
         if (account.isSignedIn() && account.isMessageSupported()) {
        	 ForumAccountItem item = new ForumAccountItem(this);
	         item.label = getString(R.string.messages);
	         item.action = "MESSAGE";
	         item.iconRes = R.drawable.ic_message_grey600_18dp;
	         items.add(item);
         }
         
         if (account.isSignedIn() && account.isConversationSupported()) {
        	 ForumAccountItem item = new ForumAccountItem(this);
	         item.label = getString(R.string.conversations);
	         item.action = "CONVERSATION";
	         item.iconRes = R.drawable.ic_message_grey600_18dp;
	         items.add(item);
         }
         
         if (account.isSignedIn()) {
        	 ForumAccountItem item = new ForumAccountItem(this);
	         item.label = getString(R.string.profile);
	         item.action = "PROFILE";
	         item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
	         items.add(item);
         }
         
         if (account.isSignedIn()) {
        	 ForumAccountItem item = new ForumAccountItem(this);
	         item.label = getString(R.string.sign_out);
	         item.action = "SIGNOUT";
	         item.iconRes = R.drawable.ic_person_grey600_18dp;
	         items.add(item);
         }
 
         return items;
      }

      @Override
      public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c item, View convertView) {
         TextView label = convertView.findViewById(R.id.row_label);
         TextView value = convertView.findViewById(R.id.row_value);
         ImageView icon = convertView.findViewById(R.id.icon);         
         ForumAccountItem thisItem = (ForumAccountItem)item;
 
         label.setText(thisItem.label);
         value.setText(thisItem.value);
         icon.setImageResource(thisItem.iconRes);
         // The same fixed semi-transparent tint (alpha 200 of 255) is applied to every icon,
         // whatever the theme.
         icon.setColorFilter(Color.argb(200, 60, 178, 239));
         return convertView;
      }

      @Override
      public final int d() {
         if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
            return com.infos.sports.R.layout.forum_account_cardwithlist_item_dark;
         }
         else {
            return com.infos.sports.R.layout.forum_account_cardwithlist_item_light;
         }
      }   
      
      /**
       * Row data plus its click handler. action must be non-null, since the handler calls equals
       * on it; every row built in c sets one.
       */
      public final class ForumAccountItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {     
  	      public String label;
  	      public String value;
  	      public int iconRes;
  	      public String action;
  	      public ForumAccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
  	          super(parentCard);
  	          a(new it.gmariotti.cardslib.library.prototypes.a_2.d(){
  	              @Override
  	              public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c item) {
  	                  ForumAccountItem clickedItem = (ForumAccountItem) item;
  	                  // Dispatches on the clicked row's action string; an action that matches no
  	                  // branch does nothing.
  	                  if (clickedItem.action.equals("MESSAGE")) {
  	                      // Activities here are started from the application context, not the
  	                      // hosting activity.
  	                      Intent intent = new Intent(appContext, ForumMessageActivity.class);
  	                      intent.putExtra("ARG_MODULE_ID", moduleId);
  	                      appContext.startActivity(intent);
  	                  }
  	                  else if (clickedItem.action.equals("CONVERSATION")) {
  	                      Intent intent = new Intent(appContext, ForumConversationActivity.class);
  	                      intent.putExtra("ARG_MODULE_ID", moduleId);
  	                      appContext.startActivity(intent);
  	                  }
  	                  else if (clickedItem.action.equals("SETTINGS")) {
  	                      Intent intent = new Intent(appContext, ForumSettingsActivity.class);
  	                      intent.putExtra("ARG_MODULE_ID", moduleId);
  	                      appContext.startActivity(intent);
  	                  }
  	                  else if (clickedItem.action.equals("PEOPLE")) {
  	                      Intent intent = new Intent(appContext, ForumPeopleActivity.class);
  	                      intent.putExtra("ARG_MODULE_ID", moduleId);
  	                      appContext.startActivity(intent);
  	                  }
  	                  else if (clickedItem.action.equals("PROFILE")) {
  	                      // Checked again at click time because the row list was built earlier and
  	                      // the user may have signed out since; account.user is dereferenced
  	                      // below.
  	                      if (account.isSignedIn()) {
  	                          Intent intent = new Intent(appContext, ForumProfileActivity.class);
  	                          intent.putExtra("ARG_MODULE_ID", moduleId);
  	                          intent.putExtra("ARG_USER_NAME", account.user.userName);
  	                          intent.putExtra("ARG_USER_ID", account.user.userId);
  	                          appContext.startActivity(intent);
  	                      }
  	                  }
  	                  else if (clickedItem.action.equals("SIGNIN")) {
  	                      Intent intent = new Intent(appContext, ForumSignInActivity.class);
  	                      intent.putExtra("ARG_MODULE_ID", moduleId);
  	                      // Started through the hosting activity with request code 3, so the
  	                      // result is delivered to that activity under code 3.
  	                      getActivity().startActivityForResult(intent, 3);
  	                  }
  	                  else if (clickedItem.action.equals("SIGNUP")) {
  	                      Intent intent = new Intent(appContext, ForumSignUpActivity.class);
  	                      intent.putExtra("ARG_MODULE_ID", moduleId);
  	                      // Same pattern as sign-in, using request code 7.
  	                      getActivity().startActivityForResult(intent, 7);
  	                  }
  	                  else if (clickedItem.action.equals("SIGNOUT")) {
  	                        // Asks for confirmation first; "no" just dismisses the dialog.
  	                        new AlertDialog.Builder(getActivity())
  	                        .setIcon(android.R.drawable.ic_dialog_alert)
  	                        .setMessage(getString(R.string.sign_out_prompt))
  	                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
  	                        {           
  	                            public void onClick(DialogInterface dialog, int which) {
  	                            	// The user and stored credentials are cleared before the
  	                            	// background sign-out starts. The main-activity refresh then
  	                            	// runs at once, without waiting for SignOutTask. The cast
  	                            	// requires the host to be a MainActivity.
  	                            	account.user = null;
  	                                appContext.preferences.setForumUserName(account, null);
  	                                appContext.preferences.setForumPassword(account, null);
  	                                new SignOutTask().execute();
  	                                ((MainActivity)getActivity()).refresh();
  	                            }

  	                        })
  	                        .setNegativeButton(getString(R.string.no), null)
  	                        .show();
  	                  }
  	              }
  	          });
  	      }  
  	  }
   }
      
   /**
    * Card for browsing the forum; unlike the account card, its header never receives an avatar.
    */
   public final class ForumBrowseCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

      private List<it.gmariotti.cardslib.library.prototypes.a_2.c> items;
      
      public ForumBrowseCard(Context context) {
         super(context);
      }


      @Override
      protected final it.gmariotti.cardslib.library.a.i a() {
         // Only the "forum" string is passed; avatarUrl is left unset, so the header hides its
         // icon.
         ForumBrowseHeaderCard header = new ForumBrowseHeaderCard(m());
         header.a(getString(R.string.forum));
         return header;
      }

      public final class ForumBrowseHeaderCard extends it.gmariotti.cardslib.library.a.i {

          public String avatarUrl;
          
          public ForumBrowseHeaderCard(Context context) {
              super(context, R.layout.forum_account_cardwithlist_header_main);
          }

          @Override
          public final void a(View view) {
              if (view != null) {
                  SimpleDraweeView headerImg = view.findViewById(R.id.card_header_ico);
                  if (headerImg != null) {
                      if (TextUtils.isEmpty(avatarUrl)) {
                          headerImg.setVisibility(View.GONE);
                      } else {
                    	  try {
                              PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
                              controllerBuilder.setTapToRetryEnabled(false);
                              headerImg.setController(controllerBuilder.setOldController(headerImg.getController()).build());
                    	  } catch (Exception ex) {
                    		  ErrorReporter.log(ex);
                    	  }
                      }
                  }
                  TextView headerTxt = view.findViewById(R.id.card_header_title);
                  if (headerTxt != null) {
                      headerTxt.setText(A);
                      if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                          headerTxt.setTextColor(appContext.getResources().getColor(com.infos.sports.R.color.theme_dark_title));
                      } else {
                          headerTxt.setTextColor(appContext.getResources().getColor(com.infos.sports.R.color.theme_light_title));
                      }
                  }
              }
          }
      }   
      
      @Override
      protected final void b() {
         a(false);
      }

      @Override
      protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {    	  
         items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();
         // People are listed when the forum allows it for guests, or for a signed-in user
         if (account.config != null && !account.isRestricted() && ((account.config.peopleVisible != null && account.config.peopleVisible.equals("1")) || account.isSignedIn())) {
	         ForumBrowseItem peopleItem = new ForumBrowseItem(this);
	         peopleItem.label = getString(R.string.people);
	         peopleItem.action = "PEOPLE";
	         peopleItem.iconRes = R.drawable.ic_group_grey600_48dp;
	         items.add(peopleItem);
         }
         
         ForumBrowseItem item = new ForumBrowseItem(this);
         item.label = getString(R.string.statistics);
         item.action = "STATISTICS";
         item.iconRes = R.drawable.ic_view_list_grey600_18dp;
         items.add(item);
                
         return items;
      }

      @Override
      public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c item, View convertView) {
         TextView label = convertView.findViewById(R.id.row_label);
         TextView value = convertView.findViewById(R.id.row_value);
         ImageView icon = convertView.findViewById(R.id.icon);         
         ForumBrowseItem thisItem = (ForumBrowseItem)item;
 
         label.setText(thisItem.label);
         value.setText(thisItem.value);
         icon.setImageResource(thisItem.iconRes);
         icon.setColorFilter(Color.argb(200, 60, 178, 239));
         return convertView;
      }

      @Override
      public final int d() {
         if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
            return com.infos.sports.R.layout.forum_account_cardwithlist_item_dark;
         }
         else {
            return com.infos.sports.R.layout.forum_account_cardwithlist_item_light;
         }
      }   
      
      /**
       * Browse row data; its handler reacts only to STATISTICS and PEOPLE, each opening an
       * activity with the module id.
       */
      public final class ForumBrowseItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {     
  	      public String label;
  	      public String value;
  	      public int iconRes;
  	      public String action;
  	      public ForumBrowseItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
  	          super(parentCard);
  	          a(new it.gmariotti.cardslib.library.prototypes.a_2.d(){
  	              @Override
  	              public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c item) {
  	            	  	ForumBrowseItem clickedItem = (ForumBrowseItem) item;
  	                  if (clickedItem.action.equals("STATISTICS")) {
  	                      Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
  	                      intent.putExtra("ARG_MODULE_ID", moduleId);
  	                      appContext.startActivity(intent);
  	                  }
  	                  else if (clickedItem.action.equals("PEOPLE")) {
  	                      Intent intent = new Intent(appContext, ForumPeopleActivity.class);
  	                      intent.putExtra("ARG_MODULE_ID", moduleId);
  	                      appContext.startActivity(intent);
  	                  }
  	              }
  	          });
  	      }  
  	  }
   }
      
   @Override
   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.forum_browse_option_menu, menu);
      try {
	      // Get the searchview
	      MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
	      searchItem = menu.findItem(R.id.menu_search);
	      if (((account.isGuestSearchAllowed() || account.isSignedIn()) && getActivity() instanceof MainActivity)) {
	          
	          this.searchItem.setVisible(true);
	
	          this.searchView = (SearchView) this.searchItem.getActionView();
	          try {
	              this.searchView.setIconifiedByDefault(true);
	              this.searchView.setQueryHint(getString(R.string.search_hint));
	              SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
	              if (searchManager != null) {
	                  // Searchable info comes from the host activity's component.
	                  SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
	                  this.searchView.setSearchableInfo(info);
	              }
	              this.searchView.setOnQueryTextListener(this);
	              this.searchView.setOnCloseListener(this);
	          } catch (Exception ex) {
	              ErrorReporter.log(ex);
	          }
	          
	          // Icons are picked for contrast with the action bar color. When search is hidden,
	          // neither icon is changed from the menu resource.
	          if (ColorUtils.getContrastColor(Color.parseColor(appContext.metadata.theme.ActionBarBgColor)) == Color.WHITE) {
	              refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
	              this.searchItem.setIcon(R.drawable.ic_search_white_24dp);
	          } else {
	              refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
	              this.searchItem.setIcon(R.drawable.ic_search_black_24dp);
	          }
	
	      } else {
	          this.searchItem.setVisible(false);
	      }
      }
      catch (Exception ex) {
    	  ErrorReporter.log(ex);
      }
   }
   
   /**
    * Refresh is the only item handled; every selection, refresh included, still returns the
    * superclass result.
    */
   public final boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) { 
	       case R.id.menu_refresh:
	       {
	           // Only reload when no load is running
	       	if (loadTask == null || loadTask.status == BaseAsyncTask.Status.FINISHED) {
	               loadTask = new LoadAccountTask();
	               loadTask.execute();
	           }
	          break;
	       }  
       }     
       return super.onOptionsItemSelected(item); 
   }
   
   @Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == 111) {
	    	loadTask = new LoadAccountTask();
	        loadTask.execute();
	    }
	  }
   
	@Override
	public final boolean onQueryTextSubmit(String query) {
	    Intent intent = new Intent(appContext, ForumSearchActivity.class);
	    intent.putExtra("ARG_MODULE_ID", moduleId);
	    intent.putExtra("ARG_SEARCH_QUERY", query);
	    appContext.startActivity(intent);
	    this.searchItem.collapseActionView();
	    return true;
	}
	
	@Override
	public final boolean onClose() {
	    return false;
	}
	
	@Override
	public final boolean onQueryTextChange(String newText) {
	    return false;
	}
	
	/**
	 * Sets the progress bar to GONE when its fade-out ends, so it does not reappear at full
	 * opacity once the animation is over.
	 */
	final class ProgressFadeListener implements Animation.AnimationListener {
		  
	   private ProgressBar progressBar;
	   public ProgressFadeListener(ProgressBar progressBar) {
	      this.progressBar = progressBar;
	   }
	 
	   public final void onAnimationEnd(Animation animation) {
	      progressBar.setVisibility(View.GONE);
	   }
	 
	   public final void onAnimationRepeat(Animation animation) {}
	   public final void onAnimationStart(Animation animation) {}
	 
	}
   
   /**
    * Loads what the cards need off the main thread, then rebuilds both cards.
    */
   private final class LoadAccountTask extends BaseAsyncTask {

	   @Override
	   protected final Object doInBackground() {
	       return loadAccount();
	   }
	
	   /**
	    * Config is loaded only when missing; the user is loaded only when missing. Any exception
	    * is logged and gives false. onPostExecute rebuilds the cards whatever this returns.
	    */
	   private Boolean loadAccount() {
	   
	       try {
	       	if (account.config == null) {
				appContext.forumManager.loadConfig(moduleId);
			}
	       	
	       	if (account.user == null) {
	       		// An existing session is reused; the stored user name and password are read only
	       		// when there is none. After a sign-out they have been set to null.
	       		if (!appContext.forumManager.hasSession()) {
		       		// ReSign-In
		       		String username = appContext.preferences.getForumUserName(account);
		       		String password = appContext.preferences.getForumPassword(account);
		       		appContext.forumManager.signIn(username, password);
	       		}
				appContext.forumManager.loadUser(moduleId);
			}
	       	
	       	return true;
	       } catch (Exception ex) {
	           ErrorReporter.log(ex);
	           return false;
	       }
	
	   }
	
	   @Override
	   protected final void onPreExecute() {
	       try {
	           ProgressBar progressBar = getView().findViewById(R.id.progress);
	           progressBar.setVisibility(ProgressBar.VISIBLE);
	       } catch (Exception ex) {
	           ErrorReporter.log(ex);
	       }
	   }
	
	   @Override
	   protected final void onPostExecute(Object result) {
	       if (!isAdded())
	           return;
	       
	       // A new card is created on every load. The first load attaches it with setCard; once a
	       // card is attached, the other branch is taken.
	       ForumAccountCard newAccountCard = new ForumAccountCard(appContext);
	       newAccountCard.A();
	       if (accountCard.getCard() == null) {
	           accountCard.setCard(newAccountCard);
	       } else {
	           accountCard.a(newAccountCard);
	       }
	       accountCard.setVisibility(View.VISIBLE);
	       
	       ForumBrowseCard newForumCard = new ForumBrowseCard(appContext);
	       newForumCard.A();
	       if (forumCard.getCard() == null) {
	           forumCard.setCard(newForumCard);
	       } else {
	           forumCard.a(newForumCard);
	       }
	       forumCard.setVisibility(View.VISIBLE);
	
	       // Hide progressbar
	       try {
	           // Fades the spinner out instead of hiding it at once; ProgressFadeListener sets it
	           // to GONE when the fade ends.
	           if (getView() != null) {
	               ProgressBar progressBar = getView().findViewById(R.id.progress);
	               Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
	               anim.setAnimationListener(new ProgressFadeListener(progressBar));
	               progressBar.startAnimation(anim);
	           }
	       } catch (Exception ex) {
	       	ErrorReporter.log(ex);
	       }
	   }
	   
	   @Override
	   protected final void onCancelled() {

	   }
	}

	/**
	 * Runs the network sign-out after the dialog has already cleared the user and stored
	 * credentials.
	 */
	private final class SignOutTask extends BaseAsyncTask {

		private boolean signedOut;
		
		@Override
		protected final Object doInBackground() {
			// The result of signOut is stored in signedOut. The session and cookies are cleared
			// whatever signOut returned.
			signedOut = appContext.forumManager.signOut(moduleId);
			appContext.forumManager.session = null;
			appContext.forumManager.cookies = null;
			return null;
		}

		@Override
		protected final void onPreExecute() {

		}

		@Override
		protected final void onPostExecute(Object result) {
	        try {
				if (!isAdded()) {
					return;
				}
			} catch (Exception ex) {
				ErrorReporter.log(ex);
				return;
			}
	
		}
		
		@Override
		protected final void onCancelled() {
	
		}
	}
}
