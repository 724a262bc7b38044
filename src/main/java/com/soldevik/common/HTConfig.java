/*
 * Loads the classpath resource HTConfig.xml once into a lazily created singleton and exposes the
 * settings read from it, along with lookup maps built from its module and server elements.
 * loadConfig first resets state through preAttr, then reads the top-level elements. Each module
 * element becomes a Module whose constructor fills the outer maps and permission list as a side
 * effect, through the inner-class link to this instance. Entry pages and permission nodes are kept
 * only when canLoad passes: the module package or page request is mapped through licenseMap to a
 * feature id, and that id is checked against the ids Register returns for the htemr.key resource.
 */
package com.soldevik.common;

import com.soldevik.register.Register;
import com.soldevik.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class HTConfig
{	
	/**
	 * Shared by every caller; it is created only inside getInstance.
	 */
	private static HTConfig config=null;//单件模式
	/**
	 * Static, so it is shared with the singleton; loadConfig does nothing while it is false, and
	 * it is set false only after a complete parse, so a failed load stays eligible for another
	 * try.
	 */
	private static boolean reloadflag=true;//重新加载配置文件的标记
	/**
	 * Maps a module package name, or the request part of an entry page URL, to the feature id it
	 * needs; keys not in the map need no feature.
	 */
	private static HashMap licenseMap=null;
	private String urlstart;//访问系统的起始路径
	private String mainpage;//首页面
	private String workstation;//WebService的地址
	private String initClassName;
	private String initMethodName;
	private String destroyMethodName;
	/**
	 * Default restored by preAttr and replaced by the rownum element when present.
	 */
	private int rownum=20;//每页显示的行数
	private JDBCInfo jdbcInfo=null;//数据库连接池
	private HashMap moduleMap;//模块的抽象
	private HashMap firstPageMap;//所有入口页面的抽象
	/**
	 * Key is a sup-id, value is the sorted ArrayList of entry page ids under it.
	 */
	private HashMap layerPageMap;//分层后的守口页面的抽象
	/**
	 * Key is a module's common-class text, value its interface-class; InterFaceFactory resolves
	 * names through it.
	 */
	private HashMap interfaceMap;//对外的服务接口的抽象
	/**
	 * Key is package-name, value is module-id; filled for every module whether licensed or not.
	 */
	private HashMap packNameMap;//根据包名返回所在模块的抽象
	private List popedomNodes;//权限节点的抽象
	private boolean runThread;//是否执行线程

	static { 
		licenseMap=new HashMap();
		licenseMap.put("reqType=Indiv_templatemain","SelfhoodSet");			
		licenseMap.put("reqType=yp_set_individual","SelfhoodSet");
		licenseMap.put("reqType=yp_set_individual_out","SelfhoodSet");
		licenseMap.put("reqType=cy_set_individual","SelfhoodSet");
		licenseMap.put("reqType=cy_set_individual_out","SelfhoodSet");
		licenseMap.put("reqType=labSetMainSingle","SelfhoodSet");
		licenseMap.put("reqType=SetPacsMainForPerson","SelfhoodSet");
		licenseMap.put("reqType=dcmanatancemain","QControl");
		licenseMap.put("reqType=dreportmain","QControl");
		licenseMap.put("reqType=dquestionmain","QControl");
		licenseMap.put("reqType=ncmanatancemain","QControl");
		licenseMap.put("reqType=nreportmain","QControl");				
		licenseMap.put("reqType=nquestionmain","QControl");
		licenseMap.put("reqType=PopeDomMain","QControl");	
		licenseMap.put("reqType=inpCaseLock","AdvancedQControl");	
		licenseMap.put("com.soldevik.htemr.archiveborrow","ArchiveBorrow");
		licenseMap.put("com.soldevik.htemr.treatplan","ClinicRoute");
		licenseMap.put("com.soldevik.htemr.flowmanage","QControl");
	}
	
	/**
	 * 取得权限节点
	 * @return
	 */
	public List getPopedomNodes(){
		return this.popedomNodes;
	}
	/**
	 * 是否具有权限查看相应功能
	 * @param loadKey
	 * @return
	 */
	private static boolean canLoad(String loadKey){
		// Ids are framed by commas so a match is on a whole id: ",QControl," is not found inside
		// ",AdvancedQControl,".
		String checkstr=",SelfhoodSet,QControl,AdvancedQControl,ArchiveBorrow,ClinicRoute,DataMove,DataCenter,";
		// For a key absent from licenseMap, get returns null and StringBuffer appends it as
		// "null", which is not in checkstr, so the method falls through to true.
		String id=(new StringBuffer().append(licenseMap.get(loadKey))).toString();
		if(StringUtil.contains(checkstr,(new StringBuffer(",").append(id).append(",")).toString())){
			// The htemr.key resource must be on the classpath, or getResource returns null;
			// slashes are turned into backslashes before the path is passed to Register.
			String filename=HTConfig.class.getResource("/htemr.key").getPath();
			filename=StringUtil.replace(filename, "/", "\\");
			// The returned ids are wrapped in commas too, so the first and last ids can match the
			// framed search string.
			String funids=(new StringBuffer(",").append(Register.getFuncids(filename)).append(",")).toString();
			return StringUtil.contains(funids,(new StringBuffer(",").append(id).append(",")).toString());			
		}
		// Features outside checkstr, and unmapped keys, are always allowed.
		return true;
	}
	
	//取得节点内容
	private static String getElementText(Element elem,String xpath){
		 String ret=null;
		 try{
			 // Uses only the first matching node; a missing tag or an XPath error gives null, so
			 // every field read through this may be null.
			 Element tempelem=(Element)XPath.selectSingleNode(elem,xpath);
			 if(tempelem!=null){
				 ret=tempelem.getText();
			 }
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 return ret;
	}
	
	//预处理成员变量
	private void preAttr(){
		// The existing collection instances are cleared rather than replaced, so a map obtained
		// earlier from a getter is emptied by a reload instead of keeping old entries.
		this.urlstart=null;
		this.mainpage=null;
		this.workstation=null;
		this.rownum=20;
		this.jdbcInfo=null;
		this.runThread=false;
		if(this.moduleMap==null){
			this.moduleMap=new HashMap();
		}else{
			this.moduleMap.clear();
		}
		if(this.firstPageMap==null){
			this.firstPageMap=new HashMap();
		}else{
			this.firstPageMap.clear();
		}
		if(this.layerPageMap==null){
			this.layerPageMap=new HashMap();
		}else{
			this.layerPageMap.clear();
		}
		if(this.interfaceMap==null){
			this.interfaceMap=new HashMap();
		}else{
			this.interfaceMap.clear();
		}
		if(this.packNameMap==null){
			this.packNameMap=new HashMap();
		}else{
			this.packNameMap.clear();
		}
		if(this.popedomNodes==null){
			this.popedomNodes=new Vector();
		}else{
			this.popedomNodes.clear();
		}
		if(this.serverMap==null){
			this.serverMap=new HashMap();
		}else{
			this.serverMap.clear();
		}
	}
	
	//数据库信息抽象化类
	public class JDBCInfo{
		private String jdbcdriver;//数据库驱动
		private String jdbcurl;//数据库连接
		private String jdbcusername;//数据库连接用户名
		private String jdbcpassword;//数据库连接密码
		private String poolname;//连接池名称
		private String maxpoolsize;//最大连接数
		private String servicetype;//服务类型
		
		/**
		 * Each field is the text of the named child of the jdbc element, or null when that child
		 * is absent; maxpoolsize is kept as a string.
		 */
		public JDBCInfo(Element jdbcElem){
			this.jdbcdriver=getElementText(jdbcElem,"./jdbcdriver");
			this.jdbcurl=getElementText(jdbcElem,"./jdbcurl");
			this.jdbcusername=getElementText(jdbcElem,"./jdbcusername");
			this.jdbcpassword=getElementText(jdbcElem,"./jdbcpassword");
			this.poolname=getElementText(jdbcElem,"./poolname");
			this.maxpoolsize=getElementText(jdbcElem,"./maxpoolsize");
			this.servicetype=getElementText(jdbcElem,"./servicetype");
		}

		public String getJdbcdriver(){
			return jdbcdriver;
		}
		
		public String getJdbcurl(){
			return jdbcurl;
		}

		public String getJdbcusername(){
			return jdbcusername;
		}

		public String getJdbcpassword(){
			return jdbcpassword;
		}

		public String getPoolname(){
			return poolname;
		}

		public String getServicetype(){
			return servicetype;
		}
		
		public String getMaxpoolsize(){
			return maxpoolsize;
		}
	}
	
	//各个模块信息抽象化类
	public class Module{
		private String moduleId;//模块ID
		private String packageName;//包名
		private String folderName;//目错误存放的目录名
		private String moduleDesc;//模块描述
		private String actionClass;//入口执行类
		private String interfaceClass;//对外的服务接口
		/**
		 * Not read from the XML, so it stays 20.
		 */
		private int rownum=20;//每页显示的行数
		
		public Module(Element elem){
			this.moduleId=getElementText(elem,"./module-id");
			this.packageName=getElementText(elem,"./package-name");
			this.folderName=getElementText(elem,"./folder-name");
			// Registered before the license check, so unlicensed modules still appear in
			// packNameMap and interfaceMap.
			packNameMap.put(this.packageName,this.moduleId);
			this.moduleDesc=getElementText(elem,"./module-desc");	
			this.actionClass=getElementText(elem,"./action-class");
			this.interfaceClass=getElementText(elem,"./interface/interface-class");
			String commonClass=getElementText(elem,"./interface/common-class");
			// A module without interface/common-class is stored under a null key.
			interfaceMap.put(commonClass,this.interfaceClass);
			System.out.println("moduleId="+this.moduleId+",moduleDesc="+this.moduleDesc);		
			// The package name is the license key here; when it fails, the module keeps its basic
			// fields but contributes no pages or permission nodes.
			if(canLoad(this.packageName)){
				try{
					List elems=XPath.selectNodes(elem,"./firstpage");
					for(int i=0;elems!=null&&i<elems.size();i++){
						Element telem=(Element)elems.get(i);
						FirstPage fp=new FirstPage(telem,this.moduleId);
						String url=fp.getUrl();
						// FirstPage builds urlstart + "?moduleid=" + id + "&" + page-url, so the
						// text after the first '&' is the configured page-url; for example
						// "...?moduleid=m1&reqType=PopeDomMain" becomes "reqType=PopeDomMain",
						// which must match a licenseMap key exactly.
						url=url.substring(url.indexOf("&")+1);
						if(!canLoad(url)){
							continue;
						}
						String fpId=fp.getPageId();
						String supId=fp.getSupId();
						// Pages from all modules that share a sup-id go into one list, which is
						// re-sorted after each add in string order, so "10" sorts before "9".
						List templist=(List)layerPageMap.get(supId);
						if(templist==null){
							templist=new ArrayList();
						}
						templist.add(fpId);
						Collections.sort(templist);
						layerPageMap.put(supId, templist);
						firstPageMap.put(fpId, fp);
					}
					elems=XPath.selectNodes(elem,"./popedom");
					for(int i=0;elems!=null&&i<elems.size();i++){
						Element telem=(Element)elems.get(i);
						PopedomNode pn=new PopedomNode(telem,this.moduleId);
						popedomNodes.add(pn);				
					}		
				}catch(Exception e){
					e.printStackTrace();				
				}
			}
		}
		
		public String getModuleId(){
			return moduleId;
		}
		
		public String getPackageName(){
			return packageName;
		}
		
		public String getFolderName(){
			return folderName;
		}
		
		public String getModuleDesc(){
			return moduleDesc;
		}
		
		public String getActionClass(){
			return actionClass;
		}

		public String getInterfaceClass(){
			return interfaceClass;
		}
		
		public int getRownum(){
			return rownum;
		}
	}
	
	//权限树各个节点的抽象化类
	public class PopedomNode{
		private String moduleId;//模块ID
		private String popedomId;//权限节点ID
		private String popedomFuncId;//权限节点内容
		
		public PopedomNode(Element elem,String moduleId){
			this.moduleId=moduleId;
			this.popedomId=getElementText(elem,"./popedom-id");
			this.popedomFuncId=getElementText(elem,"./popedom-func-id");
		}

		public String getModuleId() {
			return moduleId;
		}
		
		public String getPopedomId() {
			return popedomId;
		}

		public String getPopedomFuncId() {
			return popedomFuncId;
		}		
	}
	
	//各个入口页面的抽象化类
	public class FirstPage{
		private String pageId;//页面ID
		private String pageDesc;//页面描述
		private String url;//页面url
		private String supId;//入口页面所属模块
		private String onlyMainShow;//是否再首页面中显示
		private String imgname;
		private String useSwitch;//是否使用开关量控制
		
		public FirstPage(Element elem,String moduleId){
			this.pageId=getElementText(elem,"./page-id");
			this.pageDesc=getElementText(elem,"./page-desc");
			// Depends on urlstart, which loadConfig reads before any module is built; the page-url
			// is appended unchanged after the '&'.
			this.url=urlstart+(new StringBuffer("?moduleid=")).append(moduleId).append("&").append(getElementText(elem,"./page-url")).toString();
			this.supId=getElementText(elem,"./sup-id");
			this.onlyMainShow=getElementText(elem,"./only-main-show");
			this.imgname=getElementText(elem,"./img-name");
			this.useSwitch=getElementText(elem,"./use-switch");
		}

		public String getPageId() {
			return pageId;
		}
		
		public String getPageDesc() {
			return pageDesc;
		}
		
		public String getUrl() {
			return url;
		}

		public String getSupId() {
			return supId;
		}
		
		public String getOnlyMainShow() {
			return onlyMainShow;
		}

		public String getImgname() {
			return imgname;
		}
		
		public String getUseSwitch(){
			return useSwitch;
		}
	}
	/**
	 * 配置类的唯一入口
	 * @return 配置类的唯一入口
	 */
	public static HTConfig getInstance(){
		// Only the first call creates and loads the instance. Later calls return it without
		// reloading, so a reload needs setReloadFlag and loadConfig.
		if(config==null){
			config=new HTConfig();
			reloadflag=true;
			config.loadConfig();
		}
		return config;
	}
	
	/**
	 * 清空配置类所维护对象
	 */
	public static void destroy(){
		// Requires an earlier getInstance, or config is null. The instance is kept, so afterwards
		// the map getters return null and getInstance does not reload. A later setReloadFlag and
		// loadConfig rebuild the maps through preAttr.
		config.urlstart=null;
		config.mainpage=null;
		config.workstation=null;
		config.rownum=0;
		config.jdbcInfo=null;
		config.runThread=false;
		if(config.moduleMap==null){
			config.moduleMap=null;
		}else{
			config.moduleMap.clear();
			config.moduleMap=null;
		}
		if(config.firstPageMap==null){
			config.firstPageMap=null;
		}else{
			config.firstPageMap.clear();
			config.firstPageMap=null;
		}
		if(config.layerPageMap==null){
			config.layerPageMap=null;
		}else{
			config.layerPageMap.clear();
			config.layerPageMap=null;
		}
		if(config.interfaceMap==null){
			config.interfaceMap=null;
		}else{
			config.interfaceMap.clear();
			config.interfaceMap=null;
		}
		if(config.packNameMap==null){
			config.packNameMap=null;
		}else{
			config.packNameMap.clear();
			config.packNameMap=null;
		}
		if(config.popedomNodes==null){
			config.popedomNodes=null;
		}else{
			config.popedomNodes.clear();
			config.popedomNodes=null;
		}
		if(config.serverMap==null){
			config.serverMap=null;
		}else{
			config.serverMap.clear();
			config.serverMap=null;
		}
	}
	
	/**
	 * 构造方法
	 */
	private HTConfig(){
		
	}
	
	/**
	 * 设置是否重新加载的标志
	 */
	public void setReloadFlag(){
		// Only marks the configuration as stale; the reload itself happens on the next loadConfig
		// call.
		reloadflag=true;
	}
	
	/**
	 * 读取配置问件同时封装属性的操作
	 *
	 */
	public void loadConfig(){
		Element element;
		try{
			if(!reloadflag){
				return;
			}
			// Runs before parsing, so a reload starts from defaults; if parsing then fails, the
			// maps stay empty or only partly filled.
			preAttr();			
			SAXBuilder builder=new SAXBuilder();
			Document doc=builder.build(this.getClass().getResource("/HTConfig.xml"));
			element=(Element)XPath.selectSingleNode(doc.getRootElement(),"./urlstart");
			if(element!=null){
				this.urlstart=element.getText();
			}
			element=(Element)XPath.selectSingleNode(doc.getRootElement(),"./start-moduleid");
			if(element!=null){
				this.startModuleid=element.getText();
			}
			element=(Element)XPath.selectSingleNode(doc.getRootElement(),"./mainpage");
			if(element!=null){
				this.mainpage=element.getText();
			}
			element=(Element)XPath.selectSingleNode(doc.getRootElement(),"./workstation");
			if(element!=null){
				this.workstation=element.getText();
			}
			element=(Element)XPath.selectSingleNode(doc.getRootElement(),"./init-class-name");
			if(element!=null){
				this.initClassName=element.getText();
			}
			element=(Element)XPath.selectSingleNode(doc.getRootElement(),"./init-method-name");
			if(element!=null){
				this.initMethodName=element.getText();
			}		
			element=(Element)XPath.selectSingleNode(doc.getRootElement(),"./destroy-method-name");
			if(element!=null){
				this.destroyMethodName=element.getText();
			}		
			element=(Element)XPath.selectSingleNode(doc.getRootElement(),"./rownum");
			if(element!=null){
				// Non-numeric text throws NumberFormatException, which the outer catch takes, so
				// the rest of the load is skipped and reloadflag stays true.
				this.rownum=Integer.parseInt(element.getText());
			}
			element=(Element)XPath.selectSingleNode(doc.getRootElement(),"./runThread");
			if(element!=null){
				// Only the exact text "1" enables it; any other value, including "true", leaves it
				// false.
				this.runThread="1".equals(element.getText());
			}			
			element=(Element)XPath.selectSingleNode(doc.getRootElement(),"./jdbc");
			if(element!=null){
				this.jdbcInfo=new JDBCInfo(element);
			}
			// Modules are handled in document order, each filling the shared maps as it is built;
			// a repeated module-id replaces the earlier entry in moduleMap.
			List elems=XPath.selectNodes(doc.getRootElement(),"./module");
			for(int i=0;elems!=null&&i<elems.size();i++){
				Element elem=(Element)elems.get(i);
				Module module=new Module(elem);
				moduleMap.put(module.getModuleId(),module);
			}
			elems=XPath.selectNodes(doc.getRootElement(),"./server");
			for(int i=0;elems!=null&&i<elems.size();i++){
				Element elem=(Element)elems.get(i);
				String support=getElementText(elem,"./support");
				String ip=getElementText(elem,"./ip");
				// A repeated support value keeps the last ip read.
				serverMap.put(support, ip);
			}
			reloadflag=false;
		}catch(Throwable throwable){
			throwable.printStackTrace();
		}		
	}
	
	private String startModuleid;
	
	/**
	 * Filled from the server elements as support text to ip text.
	 */
	private HashMap serverMap;
	
	/**
	 * 取得起始的URL
	 * @return 起始URL
	 */
	public String getUrlstart() {
		return urlstart;
	}
	
	/**
	 * 取得启动模块ID
	 * @return 启动模块ID
	 */
	public String getStartModuleid(){
		return startModuleid;
	}
	
	/**
	 * 返回配置文件中设置的首页面
	 * @return 配置文件中设置的首页面
	 */
	public String getMainpage() {
		return mainpage;
	}

	/**
	 * 取得Web服务的地址
	 * @return 的Web服务的地址
	 */
	public String getWorkstation() {
		return workstation;
	}
	
	/**
	 * 每页显示的行数
	 * @return 每页显示的行数
	 */
	public int getRownum() {
		return rownum;
	}

	/**
	 * 返回数据库连接池
	 * @return 数据库连接池
	 */
	public JDBCInfo getJdbcInfo() {
		return jdbcInfo;
	}

	/**
	 * 返回模块信息映射
	 * @return 模块信息映射
	 */
	public HashMap getModuleMap() {
		// Returns the live map, the same instance that preAttr clears on reload.
		return moduleMap;
	}

	/**
	 * 返回入口页面的信息映射
	 * @return 入口页面的信息映射
	 */
	public HashMap getFirstPageMap() {
		return firstPageMap;
	}

	/**
	 * 取得分层的的入口页面
	 * @return 分层的的入口页面
	 */
	public HashMap getLayerPageMap() {
		return layerPageMap;
	}

	/**
	 * 取得对外接口服务的映射
	 * @return 对外接口服务的映射
	 */
	public HashMap getInterfaceMap() {
		return interfaceMap;
	}

	/**
	 * 取得根据包名的存放模块信息的抽象
	 * @return 根据包名的存放模块信息的抽象
	 */
	public HashMap getPackNameMap() {
		return packNameMap;
	}

	public String getInitClassName() {
		return initClassName;
	}

	public String getInitMethodName() {
		return initMethodName;
	}

	public String getDestroyMethodName() {
		return destroyMethodName;
	}

	/**
	 * @return serverMap
	 */
	public HashMap getSeverMap() {
		return serverMap;
	}

	/**
	 * 是否执行线程
	 * @return
	 */
	public boolean isRunThread(){
		return runThread;
	}
}
