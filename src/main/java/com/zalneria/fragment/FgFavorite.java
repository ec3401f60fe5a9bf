/*
 * Lists the devices the user has marked as favorites, where each favorite is a key in the
 * SharedPreferences file named by fileName. Each time the view is created, GetList matches those
 * keys against device ids in appMain's node list, flags the matching nodes as favorites, and hands
 * the matches to the adapter. Tapping a row passes that node to the listener set through
 * setOnClickItemToAddListener. The menu button opens the sliding menu supplied by setSm.
 */
package com.zalneria.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalneria.R;
import com.zalneria.adapter.FavoriteAdapter;
import com.zalneria.entity.OnClickItemToAddListener;
import com.zalneria.entity.PlayNode;
import com.zalneria.main.AppMain;
import com.zalneria.ui.component.ShowProgress;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FgFavorite extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
    private View view;
    private Button btnMenu;
    private SlidingMenu sm;
    private ListView list;
    private FavoriteAdapter adapter;
    private List<PlayNode> nodeList;
    private ShowProgress progressDialog;
    private Activity con;
    public AppMain appMain;
    private OnClickItemToAddListener onClickItemToAddListener;
    /**
     * Name of the preferences file whose keys are compared with device ids; the stored values are
     * not read in this file.
     */
    public static String fileName="favorite";
    SharedPreferences pref;
    
    public OnClickItemToAddListener getOnClickItemToAddListener() {
        return onClickItemToAddListener;
    }
    
    public void setOnClickItemToAddListener(OnClickItemToAddListener onClickItemToAddListener) {
        this.onClickItemToAddListener = onClickItemToAddListener;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        con = getActivity();
        // Preferences are opened here in onCreate, before GetList reads them in the background.
        pref = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        appMain = (AppMain) con.getApplication();
        super.onCreate(savedInstanceState);
        Log.i("slide", "JobFragment--onCreate");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null){
        	initeView(inflater, container);
        }
        
        // Runs on every call, not only the first, so the list is reloaded whenever the fragment's
        // view is shown again.
        new GetList().execute();
        
        ViewGroup parent=(ViewGroup) view.getParent();
        if (parent!=null){
            parent.removeView(view);
            Log.i("slide", "JobFragment-removeView");
        }
        return view;
    }
    
    private void initeView(LayoutInflater inflater, ViewGroup container) {
        view= inflater.inflate(R.layout.fragment_favorite, container, false);
        list = (ListView) view.findViewById(R.id.lvLive);
        // Starts empty; GetList replaces both this list and the adapter's data.
        nodeList=new ArrayList<PlayNode>();
        adapter=new FavoriteAdapter(con,nodeList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        btnMenu = (Button) view.findViewById(R.id.menu_btn);
        btnMenu.setOnClickListener(this);
    }
    
    public SlidingMenu getSm(){
        return sm;
    }
    
    public void setSm(SlidingMenu sm){
        this.sm = sm;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("slide", "JobFragment--onPause");
    }
    
    @Override
    public void onStop() {
        super.onStop();
        Log.i("slide", "JobFragment--onStop");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn:
                // Without a sliding menu set through setSm, the button does nothing.
                if (sm != null) sm.showMenu();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if(onClickItemToAddListener!=null){
            // nodeList is the same list given to the adapter in onPostExecute, so the clicked
            // position indexes the row shown.
            onClickItemToAddListener.playItemNode(nodeList.get(arg2));
        }
    }
    class GetList extends AsyncTask<Void, Void, List<PlayNode>>{

        @Override
        protected List<PlayNode> doInBackground(Void... params) {
            List<PlayNode> nodelist = appMain.getNodeList();
            List<PlayNode> playList= new ArrayList<PlayNode>();
            Map<String, ?> map =pref.getAll();
            Object[] keySet = map.keySet().toArray();
            // Each key is compared with every device id, and the inner loop stops at the first
            // match, so a key adds at most one node. Keys with no matching device are skipped, and
            // the result follows the map's key order rather than node-list order.
            for(int i=0;i<keySet.length;i++){
                for(int j=0;j<nodelist.size();j++){
                    String id=nodelist.get(j).getDeviceId();
                    if(keySet[i].equals(id)){  
                        playList.add(nodelist.get(j));
                        // The flag is set on the shared node objects in appMain's list and is
                        // never cleared here.
                        nodelist.get(j).isFavorite=true;
                        Log.i("nodeName", "NodeList.get(j):\t" + nodelist.get(j).getName());
                        break;
                    }    
                }    
            }
            return playList;
        }
        
        @Override
        protected void onPostExecute(List<PlayNode> result) {
            // progressDialog was created in onPreExecute of the same task run.
            progressDialog.dismiss();
            nodeList=result;
            adapter.setNodeList(result);
            adapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // A new dialog is made for each run; touching outside it closes the dialog, but the
            // load carries on.
            progressDialog = new ShowProgress(con);
            progressDialog.setMessage(R.string.loadingText);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
            super.onPreExecute();
        }
       
    }
    

}
