package com.soldevik.common;

import com.soldevik.utils.DateUtil;
import com.soldevik.utils.StringUtil;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * All state is static. The generators are synchronized on the class, so counter updates do not
 * interleave.
 */
public class EMRComm {
    private static int flowid=0;
    private static String flowcurrdate=null;
    private static final SecureRandom random = new SecureRandom();

    public EMRComm() {
    }
    /**
     * 生成系统流水号：当前日期时间（去掉前两位）加按步长递增的序号，序号前补零使总长度达到length。
     * @param length 流水号位数
     * @param step 步长（用于多服务器启动同步）
     * @return 流水号
     */
    public synchronized static String  makeflowid(int length,int step) {
        // Drops the first two characters of the current date-time string.
        String  currtime=DateUtil.getCurrDateTime().substring(2);
        // The counter restarts whenever the timestamp changes; within the same timestamp it grows
        // by step. With a 12-character timestamp, length 16 and step 1, the third call gives
        // timestamp + "0003".
        if(flowcurrdate==null || !flowcurrdate.equals(currtime))
        {
            flowcurrdate=currtime;
            flowid=0;
        }
        flowid = flowid+step;
        String  flow = ""+flowid;

        // No padding is added once the counter reaches length minus the timestamp length, so the
        // result can be longer than length.
        for(int i=flow.length();i<length-flowcurrdate.length();i++)
        {
            flow="0"+flow;
        }
        flow=flowcurrdate+flow;


        return flow;
    }
    /**
     * 生成系统随机密码数，与USERINFO表中的INIT_PSWORD数据不重复
     * @param conn 数据库连接
     * @return 10位数，出错时为null
     */
    public synchronized static String makeRandom(Connection  conn) {
        String str=null;
        PreparedStatement pst=null;
        try {
            String sql="select count(*) from USERINFO WHERE INIT_PSWORD=?";
            pst=conn.prepareStatement(sql);
            int count=1;
            // Draws again until no USERINFO row has the same INIT_PSWORD. After an exception, null
            // is returned, as uniqueness is then unknown.
            while(count>0) {
                str=""+(1+random.nextDouble());
                // The text of 1+nextDouble starts with "1." and has no exponent, so substring(2,12)
                // keeps 10 digits. A shorter value is padded by fillZero.
                if(str.length()>=12) {
                    str=str.substring(2,12);
                }else {
                    str=str.substring(2);
                    str=StringUtil.fillZero(10,str);
                }
                pst.setString(1,str);
                ResultSet rs=pst.executeQuery();
                if(rs.next()) count=rs.getInt(1);
                rs.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
            str=null;
        }finally {
            // Closing the statement also closes an open result set.
            try { if(pst!=null) pst.close(); } catch (Exception e) {}
        }
        return str;
    }
    /**
     * 生成系统随机密码数
     * @param length 位数
     * @return length位数
     */
    public synchronized static String makeRandom(int length) {
        String str=""+(1+random.nextDouble());
        // Same rule as above with length digits: it keeps characters 2 to length+2, or pads when
        // there are fewer.
        if(str.length()>=length+2) {
            str=str.substring(2,length+2);
        }else {
            str=str.substring(2);
            str=StringUtil.fillZero(length,str);
        }

        return str;
    }
  
  

}
