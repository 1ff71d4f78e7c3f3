# Unpacks the AARs that copy-dependencies put in target/aar, once: their classes go to target/classes,
# their res/ and packages to aapt, which links the app's resources into target/res.apk and writes R.
set -e
cd target
mkdir -p classes r
S= P=
for a in aar/*.aar; do
  d=${a%.aar}
  if [ ! -d $d ]; then
    mkdir -p $d && (cd $d && jar xf ../../$a)
    [ ! -f $d/classes.jar ] || (cd classes && jar xf ../$d/classes.jar)
  fi
  [ ! -d $d/res ] || S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m -M ../src/main/AndroidManifest.xml -S ../src/main/res $S --auto-add-overlay -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F res.apk -J r --extra-packages ${P#:}
javac -d classes $(find r -name '*.java')
