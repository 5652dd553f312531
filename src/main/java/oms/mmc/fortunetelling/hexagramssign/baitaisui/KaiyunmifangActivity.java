/*
 * Shows a static content layout with the top bar's right button hidden, the back image on the left
 * button and the app name as the title.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;

public class KaiyunmifangActivity extends BaseMMCActivity implements View.OnClickListener
{
	private void hideRightButton() 
	{
		Button rightBt = getTopBar().getRightButton();
		rightBt.setVisibility(View.GONE);
	}
	
	private void initContent()
	{
		
	}
	
	
	@Override 
	public void onClick(View v)
	{
		
	}
	
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taisui_kaiyunmifang_layout);		
		hideRightButton();
		initContent();
	}
	
	
	/**
	 * The text is cleared so the left button shows only its background image, and it is forced
	 * visible.
	 */
	@Override
	protected void setupTopLeftButton(Button buttonView) 
	{
	    super.setupTopLeftButton(buttonView);
	    buttonView.setText("");
	    buttonView.setBackgroundResource(R.drawable.taisui_fanhui_bt);
	    buttonView.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	protected void setupTopTitle(TextView centerTitle)
	{
		super.setupTopTitle(centerTitle);
		centerTitle.setText(R.string.app_name);
	}
	


}
