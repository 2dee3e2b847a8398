/*
 * Collects a digit code of up to 18 characters from on-screen keys, then looks it up as a
 * programme id through SokuApi's direct-search URL. If the answer contains that programme, it
 * builds a ProgramEntity from id, name and vpic, gives it to NumcodeAct and switches to the
 * confirm page. A missing programme or a failed request shows a toast instead. One click handler
 * serves the ten digit keys, delete and OK, telling them apart by view id.
 */
package com.renvomex.videostore.fragment.numerical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.NumcodeAct;
import com.renvomex.videostore.entity.ProgramEntity;
import com.renvomex.videostore.fragment.BaseFragment;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;

/**
 * 数字键盘页: the short code is a programme id. "确定" looks it up through the direct search and
 * moves on to the confirm page.
 */
public class KeypadFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Only used to attach the listener. The digit appended comes from the button's own label, not
     * from its index here.
     */
    private static final int[] DIGIT_IDS = {R.id.btn_num_0, R.id.btn_num_1, R.id.btn_num_2, R.id.btn_num_3,
            R.id.btn_num_4, R.id.btn_num_5, R.id.btn_num_6, R.id.btn_num_7, R.id.btn_num_8, R.id.btn_num_9};
    private TextView codeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_numcode_keypad, container, false);
        codeText = (TextView) root.findViewById(R.id.tv_numcode_input);
        for (int id : DIGIT_IDS) {
            root.findViewById(id).setOnClickListener(this);
        }
        root.findViewById(R.id.btn_num_delete).setOnClickListener(this);
        root.findViewById(R.id.btn_num_ok).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        String code = codeText.getText().toString();
        // Delete drops the last character and does nothing on an empty code.
        if (v.getId() == R.id.btn_num_delete) {
            if (code.length() > 0) {
                codeText.setText(code.substring(0, code.length() - 1));
            }
        } else if (v.getId() == R.id.btn_num_ok) {
            // OK with an empty code does nothing, so findProgram always receives at least one
            // digit.
            if (code.length() > 0) {
                findProgram(code);
            }
        } else if (code.length() < 18) {
            codeText.setText(code + ((TextView) v).getText());
        }
    }

    private void findProgram(final String code) {
        // The code holds only digits and is non-empty, so it parses. Leading zeros vanish, so
        // "007" becomes 7.
        d request = new d(SokuApi.searchDirectUrl(Long.parseLong(code)), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                NumcodeAct act = (NumcodeAct) getActivity();
                // An answer that arrives after the fragment has left its activity is ignored.
                if (act == null) {
                    return;
                }
                JSONObject result = response == null ? null : response.getJSONObject("result");
                // The key is rebuilt from the parsed number, so code "007" is looked up under "7".
                JSONObject programme = result == null ? null : result.getJSONObject(String.valueOf(Long.parseLong(code)));
                if (programme == null) {
                    Toast.makeText(act, "没有找到这个短码对应的视频", Toast.LENGTH_SHORT).show();
                    return;
                }
                ProgramEntity program = new ProgramEntity();
                program.id = programme.getLongValue("id");
                program.title = programme.getString("name");
                program.pic = programme.getString("vpic");
                act.setProgram(null);
                act.setProgram(program);
                // The programme is stored before the switch, because the confirm page reads it
                // from the activity.
                act.showChannel(NumcodeAct.NumericalChannel.节目确认页);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is shown only while the fragment is still attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络不给力", Toast.LENGTH_SHORT).show();
                }
            }
        }, (byte) 0);
        RequestManager.getInstance().addToQueue(request);
    }
}
