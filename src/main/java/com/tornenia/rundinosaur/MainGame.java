/*
 * Runs a side-scrolling runner game as an Android activity: a dinosaur runs right past randomly
 * spaced buildings, jumps on tap, and ends the run on touching one. One int state (menu, gameplay,
 * highscores, game over) picks what Step advances, what Draw paints and how onTouch routes each
 * touch. Start builds paints, buttons, sprites and sounds. StartGame then lays out a fresh course
 * and is the only place that enters gameplay, and GameOver switches to the score screen after a
 * short delay. Scores are saved and listed through HighScoreManager, which also receives the
 * activity lifecycle callbacks. An interstitial ad is requested every configured number of game
 * overs.
 */
package com.tornenia.rundinosaur;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tornenia.nudge.Button;
import com.tornenia.nudge.HighScoreManager;
import com.tornenia.nudge.Instance;
import com.tornenia.nudge.Physics;
import com.tornenia.nudge.Screen;
import com.tornenia.nudge.Sprite;

import java.util.ArrayList;

public class MainGame extends Screen {
	/**
	 * Built in onCreate only when the interstitial unit id string is nonempty; openAd checks the
	 * same condition before touching it.
	 */
	private InterstitialAd interstitial;
	AdRequest adRequest;

	Paint 
	background_shader = new Paint(),
	Title_Paint = new Paint(),
	SubTitle_Paint = new Paint(),
	Score_Paint = new Paint(),
	Instruction_Paint = new Paint(),
	Black_shader = new Paint(),
	White_shader = new Paint(),
	Yellow_shader = new Paint(),
	Grey_shader = new Paint();  

	Button btn_Play, btn_Home, btn_Highscores, btn_Exit, btn_pause, 
	btn_Replay, btn_Facebook, btn_sound_mute, share_facebook,
	share_twitter, btn_Instagram, btn_Twitter, btn_rate;

	Instance stickman;
	
	ArrayList<Instance> clouds = new ArrayList<Instance>();

	Physics physics = new Physics();

	/**
	 * Values for state; Step, Draw, onTouch and BackPressed all branch on it.
	 */
	final int MENU = 0 ; 
	final int GAMEPLAY = 1 ; 
	final int HIGHSCORES = 2 ; 
	final int GAMEOVER = 3 ; 
	int state = MENU ;

	/**
	 * Freezes gameplay updates while true; set only through pause() and cleared through unPause().
	 */
	boolean pause = false ; 

	/**
	 * True from StartGame until the first touch release, so the course stays still behind the "tap
	 * to start" text.
	 */
	boolean notstarted = true;
	
	int score = 0;
	
	boolean sound_muted = false;
	
	// colors
	final int BLACK = Color.argb(255, 51, 51, 51),
	RED = Color.argb(255, 255, 112, 80),
	WHITE = Color.argb(255, 255, 255, 255),
	YELLOW = Color.argb(255, 255, 237, 90),
	GREY = Color.argb(255, 128, 128, 128),
	BROWN = Color.rgb(58, 35, 16)
	;

	/**
	 * Counts game overs since the last ad request; GameOver resets it when it reaches the
	 * configured interval.
	 */
	int ad_counter = 0 ;

	/**
	 * Steps since game_over became true; Step calls GameOver once it passes gameover_delay.
	 */
	int gameover_counter = 0 ;
	boolean game_over = false;
	
	/**
	 * Column indices into each building_positions row: the course position and the index into
	 * buildings.
	 */
	final int X = 0;
	final int BUILDING_TYPE = 1;
	int next_column_to_create = 0;
	
	/**
	 * Jump strength factor: a jump sets speedy to ScreenHeight × 60 × 0.0015, e.g. 64.8 px per
	 * step on a 720 px tall screen.
	 */
	int touch_speed = 60;
	int gameover_delay = 20;
	
	/**
	 * Gravity factor: StartGame sets accelerationy to −(ScreenHeight × 0.0001 × 70), e.g. −5.04 on
	 * a 720 px tall screen.
	 */
	int gravity = 70 ;

	/**
	 * In dp and converted with dpToPx at every use; the floor strip, resting height, building
	 * bases and bottom buttons all rest on it.
	 */
	int floor_height = 50;

	float hole_size ;
	/**
	 * Building sprites are scaled to ScreenWidth × 0.1 × 0.6, e.g. 76.8 px on a 1280 px wide
	 * screen.
	 */
	float building_scale = 0.6f;
	
	/**
	 * Number of buildings StartGame lays out per run; the score can never exceed it.
	 */
	int total_buildings = 900;
	
	/**
	 * Run speed factor: speedx starts at ScreenWidth × 0.001 × 15 and rises to × 0.0015 × 15 after
	 * a score of 20.
	 */
	int stickman_speed = 15;
	
	Bitmap background;

	Sprite static_background_building ;
	Sprite cloud_sprite ;
	Sprite cloud_sprite2 ;

	Sprite[] buildings ;

	Sprite play_btn_sprite ; 
	Sprite pause_btn_sprite ; 
	Sprite sound_off ; 
	Sprite sound_on ; 
	Sprite score_cup;
	Sprite floor;
	Sprite rainbow;
	
	HighScoreManager highscoreManager;
	HighScoreManager.Highscore[] highscore_list; 

	/**
	 * One sprite per drawable is built in Start; the BUILDING_TYPE column of building_positions
	 * indexes that sprite array.
	 */
	int[] buildings_images = new int[]{
			R.drawable.p111,
			R.drawable.p222,
			R.drawable.p333,
	 };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		initialiseAccelerometer();
		
		// The same ad request object is reused by every openAd call.
		if (getResources().getString(R.string.InterstitialAd_unit_id).length() > 0){
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getResources().getString(R.string.InterstitialAd_unit_id));
			adRequest = new AdRequest.Builder().build();
		}	
	
		BANNER_AD_UNIT_ID = getResources().getString(R.string.BannerAd_unit_id);
		showBanner();
		
		// The layout is passed on so GameOver can add the name entry box to it.
		highscoreManager = new HighScoreManager(this, savedInstanceState, layout);
	}
	
	/**
	 * Posts the ad work to the UI thread; it asks for a load when none is loaded and shows the ad
	 * from the onAdLoaded callback.
	 */
	public void openAd(){  
		if (getResources().getString(R.string.InterstitialAd_unit_id).length() > 0){
			runOnUiThread(new Runnable() {
				// Run on UI thread 
				public void run() {					
					if (!interstitial.isLoaded()) { 
						interstitial.loadAd(adRequest); 
					}
					interstitial.setAdListener(new AdListener() { 
						public void onAdLoaded() { 
							interstitial.show();  
						} 
						} 
					); 
				} 
			} 
			);
		}
	}
	public void Start(){
		super.Start();
		
		// Loaded from the app's assets and shared by the title, score and instruction paints.
		Typeface forte = Typeface.createFromAsset(getAssets(), "forte.ttf");
		
		Title_Paint.setTextSize((int)dpToPx(60));
		Title_Paint.setAntiAlias(true); 
		Title_Paint.setColor(WHITE); 
		Title_Paint.setTypeface(forte);
		
		SubTitle_Paint.setTextSize((int)dpToPx(20));
		SubTitle_Paint.setAntiAlias(true); 
		SubTitle_Paint.setColor(WHITE); 
		SubTitle_Paint.setTypeface(Typeface.DEFAULT_BOLD);
		
		Score_Paint.setTextSize((int)dpToPx(50));
		Score_Paint.setAntiAlias(true); 
		Score_Paint.setColor(WHITE); 
		Score_Paint.setTypeface(forte);


		Instruction_Paint.setTextSize((int)dpToPx(30));
		Instruction_Paint.setAntiAlias(true); 
		Instruction_Paint.setColor(WHITE); 
		Instruction_Paint.setTypeface(forte);
		
		Black_shader.setColor(BROWN);
		White_shader.setColor(WHITE);
		Yellow_shader.setColor(YELLOW);
		Grey_shader.setColor(GREY);

		// Text sizes above go through dpToPx so they match across densities; button sizes below
		// are fractions of the screen size instead.
		btn_Play = new Button(new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.play), ScreenHeight() * 0.3f), 0 , 0 , this, false);
		btn_Play.x = ScreenWidth()/2 - btn_Play.getWidth() / 2 ;
		btn_Play.y = ScreenHeight()/2 - btn_Play.getHeight() / 2 ;
		
		btn_Highscores = new Button(new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.highscores), ScreenWidth() * 0.08f), 0 , 0 , this, 
				false);
		// The bottom row sits 1.2 button heights above the floor strip; home and exit share the
		// right-hand slot and replay shares the left one, since they appear in different states.
		btn_Highscores.x = btn_Highscores.getWidth() * 0.2f ;
		btn_Highscores.y = ScreenHeight() - btn_Highscores.getHeight()* 1.2f - dpToPx(floor_height) ;
		
		btn_rate = new Button(new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.rate), ScreenWidth() * 0.08f), 0 , 0 , this, 
				false);
		btn_rate.x = btn_Highscores.getWidth() * 1.4f ;
		btn_rate.y = ScreenHeight() - btn_rate.getHeight()* 1.2f - dpToPx(floor_height) ;
		
		btn_Exit = new Button(new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.exit), ScreenWidth() * 0.08f), 0 , 0 , this, 
				false);
		btn_Exit.x = ScreenWidth() - btn_Exit.getWidth() * 1.2f ;
		btn_Exit.y = ScreenHeight() - btn_Exit.getHeight()* 1.2f -dpToPx(floor_height) ;

		btn_Home = new Button(new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.home),  ScreenWidth() * 0.08f), 0 , 0 , this, false);
		btn_Home.x = ScreenWidth() - btn_Home.getWidth() * 1.2f ;
		btn_Home.y = ScreenHeight() - btn_Home.getHeight()* 1.2f -dpToPx(floor_height) ;

		btn_Replay = new Button(new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.replay), ScreenWidth() * 0.08f), 0 , 0 , this, 
				false);
		btn_Replay.x = btn_Replay.getWidth() * 0.2f ;
		btn_Replay.y = ScreenHeight() - btn_Replay.getHeight()* 1.2f - dpToPx(floor_height) ;
		
		share_facebook = new Button(new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.share), ScreenWidth() * 0.2f), 0 , ScreenHeight() * 0.05f , this ,
				false);
	
		share_twitter = new Button(new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.sharetwitter), ScreenWidth() * 0.2f), 0 , ScreenHeight() * 0.2f , this , 
				false);
		
		
		btn_Twitter = new Button(new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.twitter), ScreenWidth() * 0.06f ), 0 , 0 , this, 
				false);
		// If getWidth returns the 0.06 × ScreenWidth the icon was built with, these x values work
		// out to about 0.028, 0.106 and 0.184 of the screen width, so the three icons sit near the
		// top-left corner.
		btn_Twitter.x = ScreenWidth() - btn_Twitter.getWidth() * 16.2f ;
		btn_Twitter.y = btn_Twitter.getHeight() * 0.06f ;

		btn_Facebook = new Button(new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.facebook), ScreenWidth() * 0.06f), 0 , 0 , this, 
				false);
		btn_Facebook.x = ScreenWidth() - btn_Facebook.getWidth() * 14.9f ;
		btn_Facebook.y = btn_Facebook.getHeight() * 0.06f ;

		btn_Instagram = new Button(new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.instagram), ScreenWidth() * 0.06f), 0 , 0 , this, 
				false);
		btn_Instagram.x = ScreenWidth() - btn_Instagram.getWidth() * 13.6f ;
		btn_Instagram.y = btn_Instagram.getHeight() * 0.06f ;
		
		sound_off = new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.sound_off), ScreenHeight() * 0.1f);
		sound_on = new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.sound_on), ScreenHeight() * 0.1f);
		// Starts with the sound_on sprite, matching sound_muted being false; toggleSoundFx swaps
		// the sprite along with the flag.
		btn_sound_mute = new Button(sound_on, 0 , 0 , this, false);
		btn_sound_mute.x = ScreenWidth() - btn_sound_mute.getWidth() * 1.2f ;
		btn_sound_mute.y = btn_sound_mute.getHeight() * 0.06f ;

		
		play_btn_sprite = new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.play_pause), ScreenHeight() * 0.08f);
		pause_btn_sprite = new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.pause), ScreenHeight() * 0.08f);
		// Placed left of the mute button, 2.5 mute-button widths in from the right edge; its
		// sprite flips between pause and play in pause(), unPause() and StartGame.
		btn_pause = new Button(pause_btn_sprite, ScreenWidth() - btn_sound_mute.getWidth() * 2.5f,
				btn_sound_mute.getHeight() * 0.15f, this, false );
		
		setOrigin(1);

		stickman = new Instance(new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.dino), ScreenHeight() * 0.15f, 6,6,430), 50, 300, this, true);
		
		cloud_sprite  = new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.cloud11), ScreenHeight() * 0.45f);
		cloud_sprite2  = new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.cloud12), ScreenHeight() * 0.3f);
		static_background_building = new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.bg33),  ScreenWidth());

		floor  = new Sprite(BitmapFactory.decodeResource(getResources(),
				R.drawable.bg2), ScreenWidth());

		// Index i of buildings matches index i of buildings_images, so every random building type
		// picked in StartGame is valid.
		buildings = new Sprite[buildings_images.length];
		
		for (int i = 0 ; i < buildings_images.length; i++){
			buildings[i] = new Sprite(BitmapFactory.decodeResource(getResources(), buildings_images[i]),
					ScreenWidth() * 0.1f  * 	building_scale);
		}
		
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Up to 5 sounds can play at once on the music stream, which the volume keys were just
		// tied to.
		sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		sound_jump = sp.load(activity, R.raw.jump, 1);
		sound_loose = sp.load(activity, R.raw.loose, 1);
		sound_score = sp.load(activity, R.raw.score, 1);
	}
	
	int sound_jump ;
	int sound_loose ;
	int sound_score ;
	SoundPool sp ;
	/**
	 * Synchronized like onTouch, BackPressed and GameOver, so a touch never changes state, flags
	 * or the dinosaur in the middle of an update.
	 */
	@Override
	public synchronized void Step(){
		super.Step();
		if (state == MENU){//NOT GAMEPLAY
		}//NOT GAMEPLAY
		else if (state == GAMEPLAY){//GAMEPLAY
			
			// Nothing moves before the first tap or while paused, but the game-over counter and
			// cloud recycling below still run.
			if (!notstarted &&  !pause){
				stickman.Update();
				
				// Reassigned every step, so once the score passes 20 the run speed is held at 1.5
				// times its start value, e.g. 15 to 22.5 px per step on a 1000 px wide screen.
				if (score > 20){
					stickman.speedx = ScreenWidth() * 0.0015f * stickman_speed;
				}
				
				// Clamps the dinosaur to its resting height (its height plus the floor) on landing
				// and restarts the run animation stopped at jump time. After game_over this clamp
				// is skipped, so nothing holds it at the floor.
				if (!game_over){
					if (stickman.y < stickman.getHeight() + dpToPx(floor_height)){
						stickman.speedy = 0;
						stickman.y = stickman.getHeight() + dpToPx(floor_height);
						
						if (stickman.sprite.isPaused()){
							stickman.sprite.Play();
						}
					}	
				}
				
				// The score is recounted from scratch each step as the number of buildings whose
				// course position lies behind the dinosaur.
				int temp_score = 0 ;
				
				for (int i = 0 ; i < building_positions.length; i++){
					
					// Hitboxes are shrunk: the building uses 90% of its sprite height, and the
					// dinosaur uses 70% of each side inset by 15%, which forgives edge contact.
					float b_height = buildings[building_positions[i][BUILDING_TYPE]].getHeight() * 0.9f;
					float b_width = buildings[building_positions[i][BUILDING_TYPE]].getWidth() ;

					// Course units become world pixels via ScreenWidth × 0.0015, e.g. the first
					// building at 500 lands at 750 px on a 1000 px wide screen.
					float b_x = ScreenX(building_positions[i][X] * ScreenWidth() * 0.0015f) ;
					
					float stick_x = ScreenX(stickman.x) + stickman.getWidth() * 0.15f ;
					float stick_y = ScreenY(stickman.y) + stickman.getHeight() * 0.15f ;
					float stick_w = stickman.getWidth() * 0.7f;
					float stick_h = stickman.getHeight() * 0.7f;
		            
					// Only buildings between 300 dp left of the screen and its right edge are
					// tested, the same window Draw uses.
					if (b_x < ScreenWidth() && b_x > -dpToPx(300) && // only check collisions for objects on screen
							physics.intersect((int)stick_x, (int)stick_y,
									(int)stick_w, (int)stick_h,
									(int)b_x, (int) ScreenY((int)b_height + dpToPx(floor_height)), 
									(int)b_width, (int) b_height)){
						
						// The guard makes the lose sound play once, even though the collision
						// keeps testing true on later steps.
						if (!game_over){
							if (sound_loose != 0 && !sound_muted){
				    			sp.play(sound_loose, 1, 1, 0, 0, 1f);
				    		}
							game_over = true;
						}
					
					}
					// Compared in world pixels, using the same unit conversion as b_x but without
					// the camera shift.
					if (stickman.x > building_positions[i][X] * ScreenWidth() * 0.0015f){
						temp_score++;
					}
				}
				
				// The score sound plays only on steps where the count goes up.
				if (temp_score > score && sound_score != 0 && !sound_muted){
	    			sp.play(sound_score, 1, 1, 0, 0, 1f);
	    		}
				score = temp_score;

				// Once the dinosaur passes mid-screen the camera follows at its speed, and each
				// cloud is pushed left by a share of the overshoot that grows with its index.
				if (ScreenX(stickman.x) > ScreenWidth()/2){
					for (int j = 0 ; j < clouds.size() ; j++){
						clouds.get(j).x += ((ScreenWidth()/2 - ScreenX(stickman.x)) * 0.6 * (j+1));
					}
					cameraX += stickman.speedx ;
				}
				
				// A constant leftward drift of 2 dp plus a tiny per-index extra, applied every
				// unpaused step.
				for (int i = 0 ; i < clouds.size(); i++){
					clouds.get(i).x -= dpToPx(2) + ((i+1) * 0.01f);
				}
			}
		
			
			// Counting starts on the step the collision sets game_over, so GameOver runs on the
			// 21st counted step, 20 steps later. GameOver leaves the gameplay state, so it is not
			// called again.
			if (game_over){
				gameover_counter ++ ;				
			}else{
				gameover_counter = 0 ;
			}
			
			if (gameover_counter > gameover_delay){
				GameOver();
			}
			
			// Walks backward so removing index i never skips a cloud; the replacement is appended
			// past i, so this pass doesn't revisit it and the cloud count stays the same.
			for (int i = clouds.size() - 1; i >= 0 ; i--){
				if ( (clouds.size() > i) &&
						clouds.get(i).x < -clouds.get(i).getWidth()){
					clouds.remove(i);
					// Respawns off the right edge, up to 300 dp beyond it.
					createCloud((float) (ScreenWidth() + Math.random() * dpToPx(300)));
				}
			}
			
		}//GAMEPLAY
	}//step
	
	@Override
	public synchronized void onAccelerometer(PointF vector){
	}
	
	/**
	 * Back saves the score under the default name when leaving the game-over screen; from gameplay
	 * it drops the run without saving; from the menu it asks to exit.
	 */
	@Override
	public synchronized void BackPressed(){
		if (state == HIGHSCORES){
			state = MENU ; 
		}else if (state == GAMEPLAY){
			state = MENU ; 
		}else if (state == MENU){
			exitfunction();
		}else if (state == GAMEOVER){
			highscoreManager.newScore(score, getResources().getString(R.string.Default_topscore_name));
			state = MENU ; 
		}
		
	}
	
	@Override
	public synchronized void onTouch(float TouchX, float TouchY, MotionEvent event){
		
		// The mute button is handled in every state before the per-state routing.
		if (event.getAction() == MotionEvent.ACTION_DOWN && btn_sound_mute.isTouched(event)){
			btn_sound_mute.Highlight(RED);
		}
		if (event.getAction() == MotionEvent.ACTION_UP){
			btn_sound_mute.LowLight();
			if (btn_sound_mute.isTouched(event)){
				toggleSoundFx();
			}
		}
		
		if (state == MENU){//NOT GAMEPLAY

			// Press only highlights; actions fire on release, and only if the release is still on
			// the same button.
			if (event.getAction() == MotionEvent.ACTION_DOWN){

				if (btn_Play.isTouched(event)){
					btn_Play.Highlight(RED);
				}
				
				if (btn_Highscores.isTouched(event)){
					btn_Highscores.Highlight(RED);
				}
				
				if (btn_Exit.isTouched(event)){
					btn_Exit.Highlight(RED);
				}
				if (btn_rate.isTouched(event)){
					btn_rate.Highlight(RED);
				}
				
			}
	
			// Every menu button is lowlit on any release, so a press that slid off the button
			// loses its highlight too.
			if (event.getAction() == MotionEvent.ACTION_UP){
				
				btn_Play.LowLight();
				btn_Highscores.LowLight();
				btn_Exit.LowLight();
				btn_rate.LowLight();
				
				if (btn_Play.isTouched(event)){
					StartGame();
				}
				
				if (btn_Highscores.isTouched(event)){
					OpenHighscores();
				}
				if (btn_rate.isTouched(event)){
					Rate();
				}
				
				
				if (btn_Exit.isTouched(event)){
					exitfunction();
				}

				
				// The social icons act on release only and are never highlighted.
				if (btn_Twitter.isTouched(event)){
					Twitter();
				}
				
				if (btn_Facebook.isTouched(event)){
					Facebook();
				}
				
				if (btn_Instagram.isTouched(event)){
					Instagram();
				}
			
			}
			
			if (event.getAction() == MotionEvent.ACTION_MOVE){
				
			}

		}//NOT GAMEPLAY
		
		else if (state == HIGHSCORES){//HIGHSCORES

			if (event.getAction() == MotionEvent.ACTION_DOWN && btn_Home.isTouched(event)){
				btn_Home.Highlight(RED);
			}
	
			if (event.getAction() == MotionEvent.ACTION_UP){
				
				btn_Home.LowLight();
				
				if (btn_Home.isTouched(event)){
					state = MENU ; 
				}
			
			}
			
			if (event.getAction() == MotionEvent.ACTION_MOVE){
			
			}
	
		}//HIGHSCORES

		else if (state == GAMEOVER){//GAMEOVER

			if (event.getAction() == MotionEvent.ACTION_DOWN){

				if (btn_Home.isTouched(event)){
					btn_Home.Highlight(RED);
				}
				
				if (share_facebook.isTouched(event)){
					share_facebook.Highlight(WHITE);
				}
				
				if (btn_Replay.isTouched(event)){
					btn_Replay.Highlight(RED);
				}

			}
	
			if (event.getAction() == MotionEvent.ACTION_UP){
				
				btn_Home.LowLight();
				share_facebook.LowLight();
				btn_Replay.LowLight();
				
				// Home, replay and back all save the score under the default name before leaving
				// this screen.
				if (btn_Home.isTouched(event)){
					
					highscoreManager.newScore(score, getResources().getString(R.string.Default_topscore_name));
					state = MENU ; 
				}
				
				// The share text embeds the current score; share_twitter has no press highlight,
				// unlike share_facebook.
				if (share_facebook.isTouched(event)){
					highscoreManager.postToFacebook(
							"My score on Run Dinosaur is " + score, 
							getResources().getString(R.string.facebook_share_link),
							getResources().getString(R.string.facebook_share_description),
							getResources().getString(R.string.Error_no_facebook_app_installed));
				}
				
				if (share_twitter.isTouched(event)){
					startActivity(getTwitterIntent(this, "Check out my score on Run Dinosaur \"" 
							+ score +  "\"\n" +
							getResources().getString(R.string.facebook_share_link)));
				}
				
				if (btn_Replay.isTouched(event)){
					highscoreManager.newScore(score, getResources().getString(R.string.Default_topscore_name));
					StartGame();
				}
			
			}
			
			if (event.getAction() == MotionEvent.ACTION_MOVE){
			
			}
	
		}//GAMEOVER

		else if (state == GAMEPLAY){//GAMEPLAY			

			// A press starts a jump only when the run is live and the dinosaur is not above its
			// resting height, so there are no jumps in mid-air.
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				if (btn_pause.isTouched(event)){
					btn_pause.Highlight(RED);
				}
				if (!notstarted && !pause &&
						!game_over &&
						!(stickman.y > stickman.getHeight() + dpToPx(floor_height))){
					// The run animation is stopped during the jump; Step plays it again when the
					// dinosaur lands.
					stickman.speedy = ScreenHeight() * touch_speed * 0.0015f;
					stickman.sprite.PauseOn(0);
					if (sound_jump != 0 && !sound_muted){
						sp.play(sound_jump, 1, 1, 0, 0, 1f);
					}
				}
			}
	
			if (event.getAction() == MotionEvent.ACTION_UP){
				btn_pause.LowLight();
				
				// The first release starts the run, and the checks below then see notstarted as
				// false in the same event.
				if (notstarted){
					notstarted = false;
					
					stickman.sprite.Play();
				}
				
				// While paused any release resumes, not just one on the pause button.
				if (pause){
					unPause();
				}else{
					if (btn_pause.isTouched(event)){
						togglePause();
					}
					// Releasing during a jump cuts it short. At least one extra floor height up,
					// the dinosaur gets a full-strength downward speed. Lower down, its speed is
					// set to a near-zero downward value, which ends the rise and leaves the
					// descent to gravity.
					if (!notstarted && !pause &&
							!game_over){
						if (stickman.y > stickman.getHeight() + dpToPx(floor_height)){
							if (stickman.y >= stickman.getHeight() + dpToPx(floor_height) * 2){
								stickman.speedy = - (ScreenHeight() * touch_speed * 0.0015f);
								
							}else{
								stickman.speedy = - (ScreenHeight() * touch_speed * 0.0000001f);
							}
						}
					}
				}
			
			}
			
			if (event.getAction() == MotionEvent.ACTION_MOVE){
			
			}
	
		}//GAMEPLAY			
	}
	
	 
	/**
	 * getPackageInfo throws NameNotFoundException when the package is not installed, which becomes
	 * false.
	 */
	private boolean doesPackageExist(Context ctx, String packageName) {
	    try {
	        ctx.getPackageManager().getPackageInfo(packageName, 0);
	        return true;
	    } catch (android.content.pm.PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
	/**
	 * Null until the first StartGame; Step and Draw read it only in the gameplay state, which only
	 * StartGame sets.
	 */
	int[][] building_positions ; 
	public void StartGame(){
		
		// A new course is generated every run. The first building is at 500 units and each next
		// one is 200 to 499 units farther, e.g. 500, then 500 + 200 + 137 = 837.
		building_positions = new int[total_buildings][2];
		for (int i = 0 ; i < total_buildings; i++){
			if (i==0){
				building_positions[i][X] = 500;
			}else{
				building_positions[i][X] = 
						(int) (building_positions[i-1][X] + 200 
						+ Math.random() * 300);
			}
			// Math.random() is below 1, so the type index is always within buildings.
			building_positions[i][BUILDING_TYPE] = (int) (Math.random() * buildings.length);
		}
		
		score = 0;
	    
		//gravity
		stickman.accelerationy = - (ScreenHeight() * 0.0001f * gravity);
		stickman.speedx = ScreenWidth() * 0.001f * stickman_speed;

		stickman.speedy = 0;
		stickman.y = stickman.getHeight() + dpToPx(floor_height) ;
		stickman.x = dpToPx(30);
		// The run animation stays stopped until the first release calls Play.
		stickman.sprite.PauseOn(0);
	    
	    cameraY = 0 ;
	    cameraX = 0 ;
	    
	    // The cloud list is rebuilt with two clouds near the left edge; recycling in Step keeps it
	    // at two.
	    clouds.clear();

		createCloud((float) (Math.random() * dpToPx(300)));
		createCloud((float) (Math.random() *dpToPx(300)));
	    
	    // These resets, together with state and pause, make the next Step start a fresh run;
	    // clearing game_over also zeroes gameover_counter on that step.
	    notstarted = true;
		game_over = false;
	    
	    state = GAMEPLAY;
	    pause = false ; 
	    
	    btn_pause.sprite = pause_btn_sprite ; 
	}
	
    /**
     * Counts toward the ad interval, e.g. with an interval of 3 the ad is requested on every third
     * game over.
     */
    public synchronized void GameOver(){
    	ad_counter ++ ; 
    	if (ad_counter >= getResources().getInteger(R.integer.ad_shows_every_X_gameovers)){
    		openAd();
    		ad_counter =0 ; 
    	}
    	
    	state = GAMEOVER ; 
    	
    	// The name box width is the smaller of two-thirds of the screen width and 250 dp, e.g. 800
    	// vs 500 px on a 1200 px wide screen at density 2 gives 500.
    	int name_box_width = (int) ((ScreenWidth() / 1.5f) < dpToPx(250) ? ScreenWidth() / 1.5f :  dpToPx(250));
		
		highscoreManager.AddName_Editview(name_box_width,
				getResources().getString(R.string.Default_topscore_name),
				(int) (ScreenHeight() * 0.68f));
		
    }

    /**
     * Loads the saved scores on each visit; Draw lists them only when the result is not null.
     */
    public void OpenHighscores(){
    	state = HIGHSCORES ;
    	
    	highscore_list = highscoreManager.load_localscores();
    }
    
    /**
     * Picks one of the two cloud sprites at even odds. The y is random from minus half a cloud
     * height to half the screen height; both branches use cloud_sprite's height.
     */
    public void createCloud(float x){
		if (Math.random() > 0.5){
			clouds.add(new Instance(cloud_sprite, 
					x, 
					(float) (Math.random() * ScreenHeight() /2 - (cloud_sprite.getHeight()/2)), 
					this, 
					false
					));
		}else{
			clouds.add(new Instance(cloud_sprite2, 
					x, 
					(float) (Math.random() * ScreenHeight() /2 - (cloud_sprite.getHeight()/2)), 
					this, 
					false
					));
		}
    }
    
    /**
     * Flips the flag the play calls check and swaps the button sprite to match.
     */
    public void toggleSoundFx(){
    	if (sound_muted){
    		sound_muted = false;
    		 btn_sound_mute.sprite = sound_on;
    	}else{
    		sound_muted = true;
    		 btn_sound_mute.sprite = sound_off;
    	}
    }
    
    /**
     * Has no effect outside gameplay, so onPause can call it in any state.
     */
    public void pause(){
    	if (state == GAMEPLAY){
			pause = true ;
			stickman.sprite.PauseOn(0);
			btn_pause.sprite = play_btn_sprite ; 
		}
    } 
    public void unPause(){
		pause = false; 
		btn_pause.sprite = pause_btn_sprite ; 
		stickman.sprite.Play();
	}
	public void togglePause(){
		if (state == GAMEPLAY){
			if (pause){
				unPause();
			}else{
				pause();
			}
		}
	}
	
    
	/**
	 * Opens the app's store page by package name; if no activity can open it, a long toast is
	 * shown instead.
	 */
	public void Rate(){ 	
		final Uri uri = Uri.parse("market://details?id=" + getPackageName());
		final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {  
		       startActivity(goToMarket);  
		} catch (ActivityNotFoundException e) {  
		       Toast.makeText(this, 
		    		   getResources().getString(R.string.unable_to_reach_market),
		    		   Toast.LENGTH_LONG).show();  
		} 
	} 
	
	/**
	 * Tries the Twitter app's link first and falls back to the web profile on any exception.
	 */
	public void Twitter(){ 	
		try {
		    //Check if the Twitter app is installed on the phone.
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=examplestudio"));
		    startActivity(intent);
		} catch (Exception e) {
		    //Twitter is not installed on the phone.
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/examplestudio")));
		}
	} 
	public void Facebook(){ 	
		try {
		    //Check if the Facebook app is installed on the phone.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
		    startActivity(intent);
		} catch (Exception e) {
		    //Facebook is not installed on the phone.
		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/100000000000000")));
		}
	}
	public void Instagram(){ 
		Uri uri = Uri.parse("http://instagram.com/_u/examplestudio");
		Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
		
		// Restricting the intent to the Instagram package makes startActivity fail when that app
		// is missing, which triggers the web fallback.
		likeIng.setPackage("com.instagram.android");
		
		try {  
		       startActivity(likeIng);  
		} catch (ActivityNotFoundException e) {  
		       startActivity(new Intent(Intent.ACTION_VIEW, 
		    		   Uri.parse("http://instagram.com/examplestudio")));  
		} 
	 
	}
	
	/**
	 * With the Twitter app installed the text is sent straight to its post screen. Otherwise a web
	 * intent carries the URL-encoded text as a query parameter.
	 */
	public Intent getTwitterIntent(Context ctx, String text){
	    Intent tweetIntent ;

	    if(doesPackageExist(ctx, "com.twitter.android")){
	        tweetIntent = new Intent(Intent.ACTION_SEND);
	        tweetIntent.setClassName("com.twitter.android", "com.twitter.android.PostActivity");
	        tweetIntent.setType("text/*");
	        tweetIntent.putExtra(Intent.EXTRA_TEXT, text);
	    } else {
	        //No Twitter app, revert to browser
	        String tweetUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(text);
	        Uri uri = Uri.parse(tweetUrl);
	        tweetIntent = new Intent(Intent.ACTION_VIEW, uri); 
	    }

	    return tweetIntent;
	}
	

	/**
	 * Each state draws over the sky, the static building strip and the floor; the mute button and
	 * the base class drawing go on top.
	 */
	@Override
	public void Draw(Canvas canvas) {
		renderBackground(canvas);		
		
		static_background_building.draw(canvas, 0, ScreenHeight() - static_background_building.getHeight() - dpToPx(floor_height));
		floor.draw(canvas, 0, ScreenHeight() - dpToPx(floor_height));
		
		if (state == MENU){//NOT GAMEPLAY

			cloud_sprite2.draw(canvas, dpToPx(10), dpToPx(50));
			cloud_sprite.draw(canvas, ScreenWidth() - cloud_sprite.getWidth() * 0.75f, 
					-(cloud_sprite.getHeight() * 0.3f));
			
			canvas.drawText(getResources().getString(R.string.app_name), 
					ScreenWidth()/2 - Title_Paint.measureText(getResources().getString(R.string.app_name))/2,
					(float) (ScreenHeight() * 0.25)
					, Title_Paint);
			
			btn_Play.draw(canvas);	
			btn_Highscores.draw(canvas);	
			btn_Exit.draw(canvas);	
			btn_rate.draw(canvas);	
			btn_Twitter.draw(canvas);
			btn_Instagram.draw(canvas);
			btn_Facebook.draw(canvas);

			
		}//NOT GAMEPLAY			
		else if (state == GAMEPLAY){//GAMEPLAY
			
			for (int i = 0 ; i < clouds.size(); i++){
				clouds.get(i).draw(canvas);
			}
			
			// Buildings are culled with the same window Step uses for collisions and are drawn
			// with their bases on the floor line.
			for (int i = 0 ; i < building_positions.length; i++){
				float x = ScreenX(building_positions[i][X] * ScreenWidth() * 0.0015f) ;
				
				if (x < ScreenWidth() && x > -dpToPx(300)){
					buildings[building_positions[i][BUILDING_TYPE]].draw(canvas, x, 
							 ScreenY(buildings[building_positions[i][BUILDING_TYPE]].getHeight() + dpToPx(floor_height)));
				}
			}
			stickman.draw(canvas);
			
			// The score is centred horizontally at 35% of the screen height; the start or pause
			// prompt goes at mid-height.
			canvas.drawText("" + score, ScreenWidth() * 0.5f - Score_Paint.measureText("" + score)/2
					, ScreenHeight() * 0.35f, Score_Paint);
			if (notstarted){
				canvas.drawText(getResources().getString(R.string.Tap_to_start), 
						ScreenWidth()/2 - Instruction_Paint.measureText(getResources().getString(R.string.Tap_to_start))/2,
						(float) (ScreenHeight() * 0.5)
						, Instruction_Paint);
			}else if (pause){
				canvas.drawText(getResources().getString(R.string.Paused), 
						ScreenWidth()/2 - Instruction_Paint.measureText(getResources().getString(R.string.Paused))/2,
						(float) (ScreenHeight() * 0.5)
						, Instruction_Paint);
			}
			btn_pause.draw(canvas);
			
		}//GAMEPLAY			
		else if (state == HIGHSCORES){//HIGHSCORES
		
			cloud_sprite2.draw(canvas, dpToPx(10), dpToPx(50));
			cloud_sprite.draw(canvas, ScreenWidth() - cloud_sprite.getWidth() * 0.75f, 
					-(cloud_sprite.getHeight() * 0.3f));
			
			canvas.drawText(getResources().getString(R.string.Highscores), 
					ScreenWidth()/2 - Title_Paint.measureText(getResources().getString(R.string.Highscores))/2,
					(float) (ScreenHeight() * 0.25)
					, Title_Paint);
			 
			// Rows start at 35% of the height, 1.5 text sizes apart; names start a quarter width
			// left of centre and scores a sixth right of it.
			if (highscore_list != null){
				for (int i = 0 ; i < highscore_list.length ; i++){
					canvas.drawText(highscore_list[i].hiscorename, 
				    		ScreenWidth()/2 - ScreenWidth()/4,
							ScreenHeight() * 0.35f + (i*SubTitle_Paint.getTextSize() * 1.5f), SubTitle_Paint);
				    canvas.drawText("" + highscore_list[i].highscore, 
				    		ScreenWidth()/2 + ScreenWidth()/6,
				    		ScreenHeight() * 0.35f + (i*SubTitle_Paint.getTextSize() * 1.5f), SubTitle_Paint);
				}
			}
			btn_Home.draw(canvas);	
		
		}//HIGHSCORES
		
		else if (state == GAMEOVER){//GAMEOVER
	
			cloud_sprite2.draw(canvas, dpToPx(10), dpToPx(50));
			cloud_sprite.draw(canvas, ScreenWidth() - cloud_sprite.getWidth() * 0.75f, 
					-(cloud_sprite.getHeight() * 0.3f));
			
			canvas.drawText(getResources().getString(R.string.game_over), 
					ScreenWidth()/2 - Title_Paint.measureText(getResources().getString(R.string.game_over))/2,
					(float) (ScreenHeight() * 0.25)
					, Title_Paint);
			
			canvas.drawText("" + score, 
					ScreenWidth()/2 - Score_Paint.measureText("" + score)/2,
					(float) (ScreenHeight() * 0.45)
					, Score_Paint);
			
			canvas.drawText(getResources().getString(R.string.Enter_highscore_comment), 
			ScreenWidth()/2 - SubTitle_Paint.measureText(getResources().getString(R.string.Enter_highscore_comment))/2,
			(float) (ScreenHeight() * 0.65)
			, SubTitle_Paint);
			
			share_facebook.draw(canvas);	
			share_twitter.draw(canvas);	
			btn_Home.draw(canvas);	
			btn_Replay.draw(canvas);	
			
		}//GAMEOVER
		
		btn_sound_mute.draw(canvas);
		
		super.Draw(canvas);
	}
	
	public void renderBackground(Canvas canvas){
		canvas.drawColor(Color.rgb(125, 202, 210));
	}

	/**
	 * Draws a row of circles across the screen. The radius is ScreenWidth / (circles × 1.3),
	 * centres are 1.5 radii apart, and heights wobble by a sine term, e.g. 5 circles on 1000 px
	 * give radius 153 and centres at 0, 229.5, 459, 688.5 and 918. Returns the radius.
	 */
	public int DrawBackgroundCloud(Canvas canvas, int y, int circles){
		int radius = (int) (ScreenWidth()/(circles * 1.3));
		
		for (int i = 0 ; i < circles ; i++){
			canvas.drawCircle(
					(float) (i * radius * 1.5), 
					(float) (y + radius + Math.sin(i * circles * y) * radius * 0.35f), 
					radius, background_shader);
		}
		
		return radius;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    highscoreManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    highscoreManager.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    highscoreManager.onSaveInstanceState(outState);
	}

	/**
	 * Pauses any run in progress so it doesn't go on while the activity is in the background.
	 */
	@Override
	public void onPause(){
		super.onPause();
		pause();
		highscoreManager.onPause();
	}

	@Override
	public void onDestroy(){
	    super.onDestroy();
	    highscoreManager.onDestroy();
	    // sp is created in Start, so this check covers teardown before Start has run.
	    if (sp != null){
	    	sp.release();
	    }
	}

	/**
	 * Confirms before leaving; yes brings up the home screen and finishes this activity, and no
	 * only dismisses the dialog.
	 */
	public void exitfunction(){
	    new AlertDialog.Builder(this)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle("Exit")
	    .setMessage("Are you sure?")
	    .setPositiveButton("yes", new DialogInterface.OnClickListener()
	    {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}       
	    })
	    .setNegativeButton("no", null)
	    .show();
	 }
}
